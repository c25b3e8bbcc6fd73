/*
 * Serializable header data: a resource id plus crop parameter strings for header and list use.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

public class GroupHeader implements Serializable {

    public String headerResourceId;
    public String headerResourceCropParametersCsv;
    public String listResourceCropParametersCsv;
}
