/*
 * Applies a like or unlike of a comment received in real time by adjusting the stored like count,
 * with no network call.
 */
package drataren.workmates.social.comment.store.actions;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeLikeCommentAction extends ActionBase<SocialStore.State>
{
    protected final String socialId;
    protected final String commentId;
    protected final boolean isLikeComment;

    public RealTimeLikeCommentAction(String socialId, String commentId, boolean isLikeComment)
    {
        this.socialId = socialId;
        this.commentId = commentId;
        this.isLikeComment = isLikeComment;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);

        // Comments not in the store are ignored.
        if(comment != null) {
            // A like adds one; an unlike subtracts one but never goes below zero, so a count of 0
            // stays 0 and a count of 3 becomes 2.
            comment.likeCount = isLikeComment ? comment.likeCount + 1 : Math.max(0, comment.likeCount - 1);
            // Stamped with the current time and re-added so the store holds the changed comment.
            comment.lastChanged = new Date();
            state.addComment(socialId, comment);
        }
    }
}
