/*
 * Adds or changes a reaction on a home feed item. applyChange updates the cached SocialItem in
 * HomeStore at once. backgroundExecutor posts the reaction for a synchronized item and turns the
 * reply into a SocialItem, the type that applyChangeOnBackground writes over the post. Building an
 * instance also starts an analytics event.
 */
package drataren.workmates.home.action;

import java.io.Serializable;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;
import rx.functions.Func1;

public class UpdateReactHomeAction extends ReadyStateAsyncActionBase<HomeStore.State, HomeStore.Model, SocialItem> implements Serializable {
    protected final String groupId;
    protected final String socialId;
    protected final String reactionType;

    public UpdateReactHomeAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;
        // Because the analytics event starts in the constructor, every instance created logs one
        // reactToPost event, whether or not the action is ever started. An empty groupId is logged
        // as Feed; any other value is logged as Channels.
        new AnalyticAction(StringHelper.isEmpty(groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.reactToPost()).start();
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        SocialItem model = state.model().getSocialItemById(socialId);
        // updateSocialReact reports whether the item changed; only a real change is stamped and
        // re-published to the store.
        if (SocialItemHelper.updateSocialReact(model, reactionType)) {
            model.lastChanged = new Date();
            state.updatePost(model);
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(HomeStore.Model model) {
        SocialItem socialModel = model.getSocialItemById(socialId);
        // No request is sent for an item that is missing or not synchronized, and the method then
        // returns null.
        if (socialModel != null && socialModel.isSynchronized()) {
            // The payload has the same shape as the unreact request, but it goes to the reaction
            // URL.
            String data = JsonHelper.serialize(new ApiReaction.React(socialModel.getId(), reactionType));
            return NetworkHelper.rx_2.post(WebApiUrl.getReactionUrl(), data).map(new Func1<HttpResult<String>, SocialItem>() {
                @Override
                public SocialItem call(HttpResult<String> result) {
                    // Turning the HTTP result into a SocialItem is left to
                    // SocialItemHelper.getSocialItem, while the delete action does this inline.
                    return SocialItemHelper.getSocialItem(result);
                }
            });
        }
        return null;
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, SocialItem model) {
        // Overwrites the optimistic edit with the item built from the server reply.
        state.updatePost(model);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }
}
