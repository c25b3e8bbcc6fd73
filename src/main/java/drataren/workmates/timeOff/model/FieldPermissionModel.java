/*
 * Serializable holder of the list of field names allowed on create.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.List;

public class FieldPermissionModel implements Serializable {
    public List<String> canCreateFieldNames;
}
