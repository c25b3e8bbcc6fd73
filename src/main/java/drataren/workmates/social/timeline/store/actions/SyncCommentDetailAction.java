/*
 * Fetches one comment of a post from the server and brings the cached copy up to date. A not-found
 * response becomes a null comment, which removes the cached comment and marks it as deleted by its
 * author. A synchronized comment is added to the social store and passed to the feed through
 * AddCommentAction. Callers read isDeletedByAuthor after the action has run.
 */
package drataren.workmates.social.timeline.store.actions;

import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.feed.action.AddCommentAction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

public class SyncCommentDetailAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialComment> {
    private final String _postId;
    private final String _commentId;
    /**
     * Set only on the background path, when the server no longer has the comment.
     */
    private boolean isDeleteByAuthor;

    public SyncCommentDetailAction(String postId, String commentId) {
        _postId = postId;
        _commentId = commentId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected Observable<SocialComment> backgroundExecutor(SocialStore.Model model) {
        return NetworkHelper.rx_2.get(WebApiUrl.getSocialPostCommentDetailUrl(_postId, _commentId))
                .map(result -> {
                    // Turning not-found into null is what later marks the comment as deleted.
                    if (result.isNotFound()) return null;
                    // If the body cannot be parsed, a new empty SocialComment is returned instead.
                    return JsonHelper.deSerialize(SocialComment.class, result.data, new SocialComment());
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialComment comment) {
        if (comment == null) {
            isDeleteByAuthor = true;
            state.removeComment(_postId, _commentId);
        } else if (comment.isSynchronized()) {
            if (!state.isCommentInCached(_postId, _commentId)) {
                // Flags comments that were not cached before this sync.
                comment.isAlreadyInCache = false;
            }
            state.addComment(_postId, comment);
            new AddCommentAction(FeedHelper.INSTANCE.createComment(comment)).start();
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable error, int retries) {
        // An UnknownHostException, usually no network, gives PAUSE; every other error gives
        // COMPLETE.
        return error instanceof UnknownHostException ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }

    public boolean isDeletedByAuthor() {
        return isDeleteByAuthor;
    }
}
