/*
 * Records a poll vote in three steps. applyChange updates the local store at once and starts
 * follow-on actions. backgroundExecutor posts the chosen answerId to the poll vote endpoint and
 * parses the reply into a SocialItem. applyChangeOnBackground then writes that returned item into
 * the store, along with any post that shares the poll. Each write follows the same rule as
 * UpdateSocialItemAction: first under groupId, then under a null group or through the company
 * method, depending on whether groupId is empty.
 */
package drataren.workmates.social.timeline.store.actions;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.action.HomeVotePollAction;
import drataren.workmates.home.action.UpdateSocialHomeAction;
import drataren.workmates.kotlin.feed.action.UpdatePollAction;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class VotePollAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> {
    protected String groupId;
    protected String socialId;
    protected String answerId;

    public VotePollAction(String groupId, String socialId, String answerId) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.answerId = answerId;
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // updatePostVote returns the voted item when the store holds it. When it returns null, the
        // vote is handed to HomeVotePollAction with the same three ids instead of starting
        // UpdateSocialHomeAction.
        SocialItem item = state.updatePostVote(groupId, socialId, answerId);
        if (item != null) {
            state.updateSocialItem(groupId, item);
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, item);
            else
                state.updateCompanySocialItem(item);
            new UpdateSocialHomeAction(item).start();
        } else
            new HomeVotePollAction(groupId, socialId, answerId).start();
        // These two run whether or not the item was found. UpdatePollAction receives the same
        // socialId and answerId.
        state.updateSharePostVote(socialId, answerId);
        new UpdatePollAction(socialId, answerId).start();
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // Only answerId is sent in the JSON body; groupId and socialId are kept for the local
        // store updates.
        return NetworkHelper.rx_2.post(WebApiUrl.getPollVoteUrl(), JsonHelper.getJsonString("answerId", answerId))
                .map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> result) {
                        return SocialItemHelper.getSocialItem(result);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem sharedPost) {
        state.updateSocialItem(groupId, sharedPost);
        if (!StringHelper.isEmpty(groupId))
            state.updateSocialItem(null, sharedPost);
        else
            state.updateCompanySocialItem(sharedPost);
        new UpdateSocialHomeAction(sharedPost).start();
        // update share post
        SocialItem socialItemByShareId = state.model().getSocialItemByShareId(groupId, socialId);
        if (socialItemByShareId != null && sharedPost != null) {
            RatingHelper.INSTANCE.updateRating();
            socialItemByShareId.lastChanged = new Date();
            socialItemByShareId.sharedPost = sharedPost;
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, socialItemByShareId);
            else
                state.updateCompanySocialItem(socialItemByShareId);
            RatingHelper.INSTANCE.updateRating();
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable e, int errorCount) {
        // Any non-null throwable pauses the action; COMPLETE is chosen only when the error is
        // null, and errorCount plays no part.
        return e != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }
}
