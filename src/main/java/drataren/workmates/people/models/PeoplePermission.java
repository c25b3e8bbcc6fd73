/*
 * Lists the names of profile fields a user may edit and may read.
 */
package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

public class PeoplePermission implements Serializable {
    public List<String> editableFields;
    public List<String> readableFields;
}
