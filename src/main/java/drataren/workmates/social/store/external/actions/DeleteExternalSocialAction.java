/*
 * Deletes a post. applyChange removes it from the store straight away, and then, if runBackground
 * is set, a DELETE request is sent for the same id. The response is mapped to its success flag,
 * but applyChangeOnBackground ignores that flag, so a failed request does not bring the item back.
 */
package drataren.workmates.social.store.external.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteExternalSocialAction extends ReadyStateAsyncActionBase<ExternalSocialStore.State, ExternalSocialStore.Model, Boolean> {
    protected final String socialId;
    protected final boolean runBackground;

    public DeleteExternalSocialAction(String socialId, boolean runBackground) {
        this.socialId = socialId;
        this.runBackground = runBackground;
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    @Override
    protected void applyChange(ExternalSocialStore.State state) {
        // For an unknown id the lookup returns null, and removeSocialItem ignores null.
        SocialItem socialItem = state.model().getSocialItemById(socialId);
        state.removeSocialItem(socialItem);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor(ExternalSocialStore.Model model) {
        if(!runBackground){
            return null;
        }

        // The URL is built from socialId as passed in. Unlike the react actions, there is no
        // lookup and no check that the item is synchronized.
        return NetworkHelper.rx_2.delete(WebApiUrl.getRemovePostUrl(socialId)).map(new Func1<HttpResult<String>, Boolean>() {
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
