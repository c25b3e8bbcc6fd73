/*
 * Requests newer comments around an anchor and repeats the anchor in the request. The result goes
 * to refreshComment instead of addComments, and the has-more flag is left unchanged.
 */
package drataren.workmates.social.comment.store.actions;

import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

public class SyncPreviousCommentAction extends SyncCommentListAction {
    public SyncPreviousCommentAction(String groupId, String postId, String anchorId, int page) {
        super(groupId, postId, anchorId, page, true, true);
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, PagingResult<SocialComment> result) {
        // A null result or null item list leaves the state untouched.
        if(result != null && result.items != null) {
            state.refreshComment(postId, result.items);
        }
    }
}
