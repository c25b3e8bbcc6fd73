/*
 * Links a member id to that member's role.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

import drataren.workmates.group.model.constants.MemberType;

public class GroupMember implements Serializable {

    public MemberType memberType;
    public String memberId;

    /**
     * True for Admin or Moderator; false for Member or a null type.
     */
    public boolean isAdminOrModerator() {
        return memberType == MemberType.Admin || memberType == MemberType.Moderator;
    }
}
