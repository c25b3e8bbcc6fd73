/*
 * Holds the editable name, description and color id of a group.
 */
package drataren.workmates.group.model;

public class EditGroupModel {

    public String name;
    public String description;
    public String colorId;
}
