/*
 * Records the user's reaction on a post both in SocialStore and on the server. applyChange changes
 * the stored post locally, updates its mirror copy and starts the Kotlin feed and external
 * reaction actions. backgroundExecutor posts the reaction and, on success, updates the feed store
 * and returns the server's SocialItem, which applyChangeOnBackground writes over the local copy.
 * When the server rejects the request, a SyncSocialItemAction refetches the post instead, and
 * nothing is written back.
 */
package drataren.workmates.social.timeline.store.actions;

import java.io.Serializable;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.actions.UpdateExternalReactAction;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

public class UpdateReactAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable {
    protected final String socialId;
    protected final String reactionType;
    protected final String groupId;

    public UpdateReactAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;

        // Constructing the action already logs the analytics event, under Feed for the company
        // feed and Channels otherwise, whether or not start() is called later.
        new AnalyticAction(StringHelper.isEmpty(groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.reactToPost()).start();
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialItem socialItem = state.model().getSocialItemById(groupId, socialId);

        // The stored post is touched only when updateSocialReact reports a change; lastChanged is
        // then stamped with the current time.
        if (SocialItemHelper.updateSocialReact(socialItem, reactionType)) {
            socialItem.lastChanged = new Date();
            state.updateSocialItem(groupId, socialItem);

            // Channel posts are mirrored into the list held under a null group id, company posts
            // into the company list.
            if (!StringHelper.isEmpty(groupId))
                state.updateSocialItem(null, socialItem);
            else
                state.updateCompanySocialItem(socialItem);
        }

        // Both follow-up actions start whether or not the post was found; the external one is told
        // when no stored copy exists.
        new drataren.workmates.kotlin.feed.action.UpdateReactAction(groupId, socialId, reactionType).start();
        new UpdateExternalReactAction(socialId, reactionType, socialItem == null).start();
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem item) {
        // Null means the request failed and a resync was started, so the local change made in
        // applyChange stays as it is.
        if (item == null) return;

        RatingHelper.INSTANCE.updateRating();

        state.updateSocialItem(groupId, item);

        if (!StringHelper.isEmpty(groupId))
            state.updateSocialItem(null, item);
        else
            state.updateCompanySocialItem(item);
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {

        String body = JsonHelper.serialize(new ApiReaction.React(socialId, reactionType));
        return NetworkHelper.rx_2.post(WebApiUrl.getReactionUrl(), body).map(result -> {
            // On a failed response the post is refetched with isFromHomePage true, so the
            // refreshed copy goes through UpdateSocialHomeAction, and null is emitted.
            if (result.isSuccess()){

                // Apply status update directly into feed data
                FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
                if (feedItem != null) new UpdateFeedAction(feedItem, null, false).start();

                return SocialItemHelper.getSocialItem(result);
            }

            else new SyncSocialItemAction(groupId, socialId, true).start();


            return null;
        });
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int errorCount) {
        // Any thrown error pauses the action instead of completing it; errorCount is not
        // considered.
        return throwable != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }
}
