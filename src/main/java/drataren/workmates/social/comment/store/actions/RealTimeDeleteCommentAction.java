/*
 * Applies a comment deletion received in real time: applyChange lowers the post's comment count by
 * one and removes the comment from the store, with no network call.
 */
package drataren.workmates.social.comment.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.actions.UpdateCommentCountAction;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

public class RealTimeDeleteCommentAction extends ActionBase<SocialStore.State>
{
    protected String socialId;
    protected String commentId;
    protected String groupId;

    public RealTimeDeleteCommentAction(String groupId, String socialId, String commentId)
    {
        this.groupId = groupId;
        this.socialId = socialId;
        this.commentId = commentId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        // Uses the count action from the social.actions package, not the feed one used by
        // DeleteCommentAction; the decrement runs before the lookup, whether or not the comment is
        // found.
        new UpdateCommentCountAction(groupId, socialId, -1).start();

        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);

        state.removeComment(socialId, comment);
    }
}
