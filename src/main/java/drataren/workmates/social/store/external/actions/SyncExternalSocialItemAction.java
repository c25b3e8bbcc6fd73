/*
 * Fetches one post and reconciles the store's copy with it. backgroundExecutor maps the HTTP
 * response to a SocialItem or to null. On a 401 it also records whether viewing the post or
 * creating comments was denied. applyChangeOnBackground then keeps, replaces or removes the local
 * item based on the result and those flags. The flags are instance fields set inside the map
 * function, so the getters only hold meaningful values after the response has been handled.
 */
package drataren.workmates.social.store.external.actions;

import java.net.HttpURLConnection;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncExternalSocialItemAction extends ReadyStateAsyncActionBase<ExternalSocialStore.State, ExternalSocialStore.Model, SocialItem> {
    protected final String socialId;
    public SyncExternalSocialItemAction(String socialId){
        this.socialId = socialId;
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(ExternalSocialStore.Model externalSocialStoreModel) {
        // An empty id emits null without any request, so applyChangeOnBackground treats it like a
        // post deleted by its author.
        if(StringHelper.isEmpty(socialId)){
            return Observable.just(null);
        }

        return NetworkHelper.rx_2.get(WebApiUrl.getPostUrl(socialId))
                .map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> httpResult) {
                        if(httpResult.isNotFound()){
                            return null;
                        }

                        if(httpResult.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                            // The fallback is null, so a 401 whose body does not parse leaves both
                            // flags true.
                            ErrorModel errorModel = JsonHelper.deSerialize(ErrorModel.class, httpResult.data, null);
                            if(errorModel != null){
                                // Each flag turns false only for its own error code. For example,
                                // the error "NotAllowedToCreateComment" gives showPostView true
                                // and showCommentView false, while any other code leaves both
                                // flags true.
                                showPostView = !StringHelper.equals(errorModel.error,"NotAllowedToViewPost");
                                showCommentView = !StringHelper.equals(errorModel.error,"NotAllowedToCreateComment");
                            }

                            return null;
                        }

                        // Every other status, including errors other than 404, is parsed with an
                        // empty ApiSocialItem as fallback, so the factory never gets null.
                        ApiSocialItem apiSocialItem = JsonHelper.deSerialize(ApiSocialItem.class, httpResult.data, new ApiSocialItem());
                        return SocialItemFactory.getSocialItem(apiSocialItem);
                    }
                });
    }


    /**
     * Set only when the result is null. It then stays true for the rest of this action object's
     * life.
     */
    protected boolean isDeleteByAuthor;
    /**
     * Both flags start true and change only on a 401 carrying the matching error code.
     */
    protected boolean showPostView = true;
    protected boolean showCommentView = true;

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, SocialItem socialItem) {
        // A 401 that only denies commenting leaves the post viewable, so the local copy is kept.
        if(!showCommentView){
            return;
        }

        // Null otherwise covers not found, other 401s and an empty id alike, so these mark the
        // post as deleted by its author.
        if(socialItem == null){
            /* delete by author */
            isDeleteByAuthor = true;
            state.removeSocialItem(state.model().getSocialItemById(socialId));
        }else if(socialItem.isSynchronized()) {
            state.addSocialItem(socialItem);
        }else {
            state.removeSocialItem(state.model().getSocialItemById(socialId));
        }
    }

    public String getSocialId(){
        return socialId;
    }

    public boolean isDeleteByAuthor(){
        return isDeleteByAuthor;
    }

    public boolean showCommentView(){
        return showCommentView;
    }

    public boolean showPostView(){
        return showPostView;
    }
}
