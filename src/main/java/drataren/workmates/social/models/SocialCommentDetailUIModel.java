/*
 * Pairs a comment's UI model with a SocialItemUIModel by copying the comment, author, tagged
 * people and action flag from an existing SocialCommentUIModel.
 */
package drataren.workmates.social.models;

import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

public class SocialCommentDetailUIModel extends SocialCommentUIModel {
    public SocialItemUIModel<SocialItem> socialItemUIModel;

    public SocialCommentDetailUIModel(SocialCommentUIModel comment, SocialItemUIModel<SocialItem> socialItemUIModel) {
        super(comment.comment, comment.people, comment.taggedEmployees, comment.allowAction);
        this.socialItemUIModel = socialItemUIModel;
    }
}
