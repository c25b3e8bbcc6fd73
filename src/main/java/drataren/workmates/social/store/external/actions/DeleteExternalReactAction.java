/*
 * Removes a reaction from a social item in two steps. applyChange first edits the in-store item
 * through SocialItemHelper and republishes it. backgroundExecutor then posts an unreact request,
 * but only when runBackground is set and the item is synchronized. The response is mapped to null
 * and applyChangeOnBackground is empty, so the local change stays whatever the server returns.
 */
package drataren.workmates.social.store.external.actions;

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

public class DeleteExternalReactAction extends ReadyStateAsyncActionBase<ExternalSocialStore.State, ExternalSocialStore.Model, Void> {
    protected final String socialId;
    protected final String reactionType;
    protected final boolean runBackground;

    public DeleteExternalReactAction(String socialId, String reactionType, boolean runBackground) {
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
        // The item is republished only when the helper reports a change, so an unchanged reaction
        // causes no emission.
        if(SocialItemHelper.deleteSocialReact(socialItem)){
            state.addSocialItem(socialItem);
        }
    }

    @Override
    protected Observable<Void> backgroundExecutor(ExternalSocialStore.Model model) {
        // A null return means no request is made, for example when the caller wants only the local
        // update.
        if(!runBackground){
            return null;
        }

        SocialItem socialItem = model.getSocialItemById(socialId);
        // An item that is not synchronized has no server id yet, so there is nothing to send.
        if(socialItem == null || !socialItem.isSynchronized()){
            return null;
        }

        // The body uses the item's server id from getId rather than socialId, which may be a temp
        // id.
        String params = JsonHelper.serialize(new ApiReaction.React(socialItem.getId(), reactionType));
        return NetworkHelper.rx_2.post(WebApiUrl.getUnreactUrl(),params).map(new Func1<HttpResult<String>, Void>() {
            @Override
            public Void call(HttpResult<String> httpResult) {
                return null;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, Void data) {

    }
}
