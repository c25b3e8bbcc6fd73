/*
 * Given-kudos record, adding the post, group and receiver employee ids.
 */
package drataren.workmates.kudos.models;

import java.util.List;

public class GivenKudos extends Kudos {

    public String postId;
    public String groupId;
    public List<String> receivedEmployeeIds;
}
