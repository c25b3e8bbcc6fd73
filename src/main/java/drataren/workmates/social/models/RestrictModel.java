/*
 * Serializable restriction: a list of entity ids under one entity name.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.List;

public class RestrictModel implements Serializable {
    public List<String> entityIds;
    public String entityName;
}
