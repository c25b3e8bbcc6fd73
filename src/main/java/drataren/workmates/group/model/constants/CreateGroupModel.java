/*
 * Holds the name, description, color id, initial member ids and header for a new group.
 */
package drataren.workmates.group.model.constants;

import java.util.List;

import drataren.workmates.group.model.GroupHeader;

public class CreateGroupModel {

    public String name;
    public String description;
    public String colorId;
    public List<String> members;
    public GroupHeader header;
}
