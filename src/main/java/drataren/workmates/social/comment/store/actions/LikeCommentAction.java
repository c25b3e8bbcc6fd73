/*
 * Sends a comment's like state to the server and applies the reply. applyChange only stamps the
 * stored comment with the current time and re-adds it. The request direction is read from
 * isLikedByLoggedInUser in the model: PUT when it is true and DELETE when it is false. The like
 * count in the reply replaces the local count, and a not-found reply removes the comment.
 */
package drataren.workmates.social.comment.store.actions;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class LikeCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, LikeCommentAction.LikeCommentResult> implements Serializable
{
    protected final String socialId;
    protected final String commentId;

    public LikeCommentAction(String socialId, String commentId)
    {
        this.socialId = socialId;
        this.commentId = commentId;
    }

    @Override
    protected void applyChange(SocialStore.State state)
    {
        SocialComment comment = state.model().getSocialCommentById(socialId, commentId);

        if(comment != null) {
            // The like flag is not changed here; only the timestamp changes.
            comment.lastChanged = new Date();
            state.addComment(socialId, comment);
        }
    }

    @Override
    protected Observable<LikeCommentResult> backgroundExecutor(SocialStore.Model model)
    {
        final SocialComment comment = model.getSocialCommentById(socialId, commentId);
        // Returns null for a comment that is missing or not synchronized, so nothing is sent.
        if (comment == null || !comment.isSynchronized()) {
            return null;
        }

        Observable<HttpResult<String>> updatePostCommentModelObs;

        if (comment.isLikedByLoggedInUser) {
            updatePostCommentModelObs = NetworkHelper.rx_2.put(WebApiUrl.getSocialPostLikeUrl(socialId, comment.getId()));
        } else {
            updatePostCommentModelObs = NetworkHelper.rx_2.delete(WebApiUrl.getSocialPostLikeUrl(socialId, comment.getId()));
        }

        return updatePostCommentModelObs.map(new Func1<HttpResult<String>, LikeCommentResult>() {
            @Override
            public LikeCommentResult call(HttpResult<String> result) {
                // The comment object from the model travels with the reply, so the background step
                // updates that same object.
                return new LikeCommentResult(comment, result);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, LikeCommentResult result)
    {
        // No reply, or a reply with no HTTP result, leaves the store unchanged.
        if (result == null || result.result == null)
            return;

        HttpResult<String> resultAction = result.result;

        // A not-found reply removes the comment locally instead of updating it.
        if (resultAction.isNotFound()) {
            state.removeComment(socialId, result.comment);
        }
        else if (resultAction.isSuccess())
        {
            // Only likeCount is taken from the body; when deserializing gives null, nothing is
            // updated.
            SocialComment socialComment = JsonHelper.deSerialize(SocialComment.class, resultAction.data, null);
            if (socialComment != null)
            {
                result.comment.lastChanged = new Date();
                result.comment.likeCount = socialComment.likeCount;
                state.addComment(socialId, result.comment);
            }
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable exception, int attemptCount)
    {
        // Only UnknownHostException pauses; any other error completes the action without the
        // update.
        if (exception instanceof UnknownHostException ) {
            return AsyncActionBase.ErrorDecision.PAUSE;
        } else {
            return AsyncActionBase.ErrorDecision.COMPLETE;
        }
    }

    /**
     * Holds the model's comment together with the raw HTTP result for the background step.
     */
    public class LikeCommentResult
    {
        public final SocialComment comment;
        public final HttpResult<String> result;

        public LikeCommentResult(SocialComment comment, HttpResult<String> result)
        {
            this.comment = comment;
            this.result = result;
        }
    }
}
