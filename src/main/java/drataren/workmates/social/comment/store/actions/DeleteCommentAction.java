/*
 * Deletes a comment. The post's comment count drops by one on construction, applyChange removes
 * the comment from the store, and backgroundExecutor sends a DELETE request only for a comment the
 * server already has. commentId and isSynchronized are refreshed from the stored comment whenever
 * it can be found, so the request uses the comment's current ID or temp ID.
 */
package drataren.workmates.social.comment.store.actions;

import java.net.UnknownHostException;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.feed.action.UpdateCommentCountAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, Boolean>
{
    protected String socialId;
    protected String commentId;
    protected String groupId;
    protected boolean isSynchronized;

    public DeleteCommentAction(String groupId, String socialId, String commentId, boolean isSynchronized)
    {
        this.groupId = groupId;
        this.socialId = socialId;
        this.commentId = commentId;
        this.isSynchronized = isSynchronized;

        new UpdateCommentCountAction(groupId, socialId,-1).start();
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);
        _updateValue(comment);

        state.removeComment(socialId, comment);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor(SocialStore.Model model)
    {
        SocialItem socialItem = model.getSocialItemById(groupId, socialId);
        if (socialItem == null || !socialItem.isSynchronized()) {
            return null;
        }

        // If the comment is no longer in the model this is null, and _updateValue keeps the values
        // already held.
        SocialComment comment = model.getSocialCommentById(socialItem.getId(), commentId);

        _updateValue(comment);

        // A comment that never reached the server needs no request, so null is returned.
        if (isSynchronized)
            return NetworkHelper.rx_2.delete(WebApiUrl.getSocialPostCommentDetailUrl(socialItem.getId(), commentId)).map(new Func1<HttpResult, Boolean>() {
                @Override
                public Boolean call(HttpResult httpResult) {
                    // The result is only whether the server reported success;
                    // applyChangeOnBackground does nothing with it.
                    return httpResult.isSuccess();
                }
            });

        return null;
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean result)
    {

    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable exception, int attemptCount)
    {
        // Only UnknownHostException pauses the action; every other error completes it.
        if (exception instanceof UnknownHostException ) {
            return ErrorDecision.PAUSE;
        } else {
            return ErrorDecision.COMPLETE;
        }
    }

    private void _updateValue(SocialComment comment)
    {
        // Null leaves both fields unchanged, so the values from the constructor or from an earlier
        // lookup stay in use.
        if (comment != null) {
            commentId = comment.getIdOrTempId();
            isSynchronized = comment.isSynchronized();
        }
    }
}
