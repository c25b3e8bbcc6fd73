/*
 * Carries the result of a group existence check: either the group's id, name and whether it
 * exists, or an error flag with the response code.
 */
package drataren.workmates.group.model;

public class CheckGroupModel {

    public boolean isExist;
    public String groupId;
    public String groupName;
    public boolean isError;
    public int responseCode;

    public CheckGroupModel(String groupId, String groupName, boolean isExist) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.isExist = isExist;
    }

    public CheckGroupModel(boolean isError, int responseCode) {
        this.isError = isError;
        this.responseCode = responseCode;
    }
}
