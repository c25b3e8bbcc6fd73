/*
 * Received-kudos record, adding the post, group and giver employee ids.
 */
package drataren.workmates.kudos.models;

public class ReceivedKudos extends Kudos {

    public String postId;
    public String groupId;
    public String givenByEmployeeId;

}
