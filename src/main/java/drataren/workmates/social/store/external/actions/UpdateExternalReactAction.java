/*
 * Sets a reaction on a social item. applyChange updates the in-store item through
 * SocialItemHelper, stamps lastChanged and republishes it. backgroundExecutor then posts the
 * reaction to the server when runBackground is set and the item is synchronized. The response is
 * mapped to its success flag, which applyChangeOnBackground ignores.
 */
package drataren.workmates.social.store.external.actions;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;

public class UpdateExternalReactAction extends ReadyStateAsyncActionBase<ExternalSocialStore.State, ExternalSocialStore.Model, Boolean> {
    protected final String socialId;
    protected final String reactionType;
    protected final boolean runBackground;

    public UpdateExternalReactAction(String socialId, String reactionType, boolean runBackground) {
        this.socialId = socialId;
        this.reactionType = reactionType;
        this.runBackground = runBackground;
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    @Override
    protected void applyChange(ExternalSocialStore.State state) {
        SocialItem socialItem = state.model().getSocialItemById(socialId);
        // lastChanged is stamped and the set republished only when the helper reports that the
        // reaction actually changed.
        if(SocialItemHelper.updateSocialReact(socialItem, reactionType)){
            socialItem.lastChanged = new Date();
            state.addSocialItem(socialItem);
        }
    }

    @Override
    protected Observable<Boolean> backgroundExecutor(ExternalSocialStore.Model model) {
        if(!runBackground){
            return null;
        }

        SocialItem socialItem = model.getSocialItemById(socialId);
        // An item that is missing or not yet synchronized has no server id, so no request is made.
        if(socialItem == null || !socialItem.isSynchronized()){
            return null;
        }

        // The body pairs the item's server id with reactionType, the same shape
        // DeleteExternalReactAction sends to the unreact URL.
        String params = JsonHelper.serialize(new ApiReaction.React(socialItem.getId(), reactionType));
        return NetworkHelper.rx_2.post(WebApiUrl.getReactionUrl(),params).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> httpResult) {
                return httpResult.isSuccess();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, Boolean data) {

    }
}
