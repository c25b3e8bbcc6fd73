/*
 * Wraps a Group for display and works out the current user's role from the group's member list
 * once, at construction. The posting and approval checks then use those role flags. Equality and
 * hashing defer to the wrapped Group, so change detection compares groups. The color is looked up
 * separately through updateColor from a map the caller supplies.
 */
package drataren.workmates.group.model;

import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.shared.utilities.StringHelper;

public class GroupUIModel extends DetectableChangeEntity {

    public Group group;
    public boolean isModerator;
    public boolean isChannelAdmin;
    public MemberType memberType;
    public GroupColor groupColor;

    /**
     * Writes the id and name into the passed Group itself, so the caller's object changes too, and
     * then scans the members.
     */
    public GroupUIModel(Group group, String id, String groupName) {
        group.id = id;
        group.name = groupName;
        this.group = group;

        this._init();
    }

    public GroupUIModel(Group group) {
        this.group = group;
        this._init();
    }

    /**
     * Takes the role from the first member whose id matches the logged-in user's id. If no member
     * matches, both flags stay false and memberType stays null; a null list is skipped. The method
     * runs only from the constructors, so later changes to the member list are not reflected.
     */
    private void _init() {
        if (group.memberList != null) {
            String currentUserId = AuthenticationStore.getUserId();
            for (GroupMember member : group.memberList) {
                if (StringHelper.equals(currentUserId, member.memberId)) {
                    this.isModerator = member.memberType == MemberType.Moderator;
                    this.isChannelAdmin = member.memberType == MemberType.Admin;
                    this.memberType = member.memberType;
                    break;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }

    /**
     * Equal only to another GroupUIModel whose group equals this one's group; when this group is
     * null, the result is always false.
     */
    @Override
    public boolean equals(Object object) {
        GroupUIModel model = object instanceof GroupUIModel ? (GroupUIModel) object : null;
        return model != null && group != null && group.equals(model.group);
    }

    /**
     * Null settings or a null restriction allow posting. For example, with restriction Moderator,
     * a user who is only Admin gets false, since the two roles are checked separately.
     */
    public boolean allowPost(){
        if (group.settings == null || group.settings.postRestriction == null) {
            return true;
        }

        switch (group.settings.postRestriction) {
            case Anyone:
                return true;
            case Admin:
                return isChannelAdmin;
            case Moderator:
                return isModerator;
            case AdministratorOrModerator:
                return isChannelAdmin || isModerator;
        }

        // Reached for Custom, which no case above handles, so Custom also allows posting.
        return true;
    }

    /**
     * Admins and moderators never need approval; anyone else needs it only when settings exist and
     * post approval is on.
     */
    public boolean mustApprovePost() {
        return !isChannelAdmin && !isModerator && group.settings != null && group.settings.isPostApproval;
    }

    public boolean mustApproveComment() {
        return !isChannelAdmin && !isModerator && group.settings != null && group.settings.isCommentApproval;
    }

    /**
     * Sets groupColor and returns true only when the map has an entry for a non-empty colorId;
     * otherwise it keeps the previous color and returns false.
     */
    public boolean updateColor(Map<String, GroupColor> colorMap) {
        if (colorMap != null && !colorMap.isEmpty() && !StringHelper.isEmpty(group.colorId) && colorMap.containsKey(group.colorId)) {
            groupColor = colorMap.get(group.colorId);
            return true;
        }

        return false;
    }
}
