/*
 * Syncs comments from an anchor chosen by the caller instead of one read from the store. The
 * overriding backgroundExecutor skips the parent's empty-post check and its sync of the post item.
 */
package drataren.workmates.social.comment.store.actions;

import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

public class SyncCommentListAction extends RealTimeSyncCommentAction {
    protected final String anchorId;
    public SyncCommentListAction(String groupId, String postId, String anchorId, int page, boolean isNewer, boolean includeAnchorId) {
        super(groupId, postId, page, isNewer, includeAnchorId);
        this.anchorId = anchorId;
    }

    @Override
    protected Observable<PagingResult<SocialComment>> backgroundExecutor(SocialStore.Model oldModel) {
        // A null anchor is passed through as is; the parent's URL builder receives it unchanged.
        return syncComments(anchorId);
    }
}
