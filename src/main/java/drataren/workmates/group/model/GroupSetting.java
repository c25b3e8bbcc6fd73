/*
 * Serializable group settings. They cover approval for posts and comments, who may post and pin, a
 * custom post restriction for the current user, whether commenting is on, and audience
 * notification type and switch.
 */
package drataren.workmates.group.model;

import java.io.Serializable;

import drataren.workmates.group.model.constants.GroupRestriction;
import drataren.workmates.group.model.constants.NotifyAudiencePostType;

public class GroupSetting implements Serializable {

    public boolean isCommentApproval;
    public boolean isPostApproval;
    /**
     * Read by GroupUIModel.allowPost, where null lets anyone post.
     */
    public GroupRestriction postRestriction;
    public GroupPostRestriction currentUserPostRestrictionCustomSetting;
    public boolean isCommentingEnabled;
    public GroupRestriction pinningPostRestriction;
    public NotifyAudiencePostType notifyAudiencePostType;
    public boolean isNotifyAudienceEnabled;
}
