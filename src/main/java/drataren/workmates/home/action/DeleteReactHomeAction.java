/*
 * Removes a reaction from a home feed item in two steps. applyChange edits the SocialItem cached
 * in HomeStore straight away. backgroundExecutor posts an unreact request for the same item and
 * turns the reply into a SocialItem, the type that applyChangeOnBackground writes back over the
 * post. Both steps find the item by socialId in the store model.
 */
package drataren.workmates.home.action;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;

import rx.Observable;
import rx.functions.Func1;

public class DeleteReactHomeAction extends ReadyStateAsyncActionBase<HomeStore.State, HomeStore.Model, SocialItem> {

    protected final String groupId;
    protected final String socialId;
    protected final String reactionType;

    public DeleteReactHomeAction(String groupId, String socialId, String reactionType) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        SocialItem model = state.model().getSocialItemById(socialId);
        // deleteSocialReact reports whether it changed the item. Only then are lastChanged and the
        // store updated, so a delete that changes nothing leaves the state as it was.
        if (SocialItemHelper.deleteSocialReact(model)) {
            model.lastChanged = new Date();
            state.updatePost(model);
        }
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(HomeStore.Model model) {
        SocialItem socialModel = model.getSocialItemById(socialId);
        // No request is built for an item that is missing or not synchronized; in that case the
        // method returns null instead of an Observable.
        if (socialModel != null && socialModel.isSynchronized()) {
            // The body carries the item's own id from the store copy, plus reactionType.
            String data = JsonHelper.serialize(new ApiReaction.React(socialModel.getId(), reactionType));
            return NetworkHelper.rx_2.post(WebApiUrl.getUnreactUrl(), data).map(new Func1<HttpResult<String>, SocialItem>() {
                @Override
                public SocialItem call(HttpResult<String> result) {
                    // A non-success result skips parsing and gives null, and so does a body that
                    // deserializes to null; neither case throws here.
                    ApiSocialItem apiSocial = result.isSuccess() ? JsonHelper.deSerialize(ApiSocialItem.class, result.data, null) : null;
                    return apiSocial != null ? SocialItemFactory.getSocialItem(apiSocial) : null;
                }
            });
        }
        return null;
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, SocialItem model) {
        // Overwrites the optimistic local edit with the item built from the server reply.
        state.updatePost(model);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }
}
