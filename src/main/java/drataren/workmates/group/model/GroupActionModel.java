/*
 * Holds the current member's admin and moderator flags, whether they are the last admin, and a
 * member count.
 */
package drataren.workmates.group.model;

public class GroupActionModel {

    public boolean isAdmin;
    public boolean isModerator;
    public boolean isLastAdmin;
    public int memberSize;
}
