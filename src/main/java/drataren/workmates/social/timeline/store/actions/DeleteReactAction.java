/*
 * Removes the current user's reaction from a social post, first locally and then on the server.
 * applyChange edits the cached post in its group list and in the null-group or company list, and
 * starts matching actions for the feed and external stores. backgroundExecutor posts the unreact
 * request and turns the response into a SocialItem. applyChangeOnBackground then writes that
 * server copy into the same lists.
 */
package drataren.workmates.social.timeline.store.actions;

import java.io.Serializable;
import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.store.external.actions.DeleteExternalReactAction;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteReactAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable { //NOSONAR
    protected final String groupId;
    protected final String socialId;
    protected final String reactionType;

    public DeleteReactAction(String groupId, String socialId, String reactionType){
        this.groupId = groupId;
        this.socialId = socialId;
        this.reactionType = reactionType;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialItem item = state.model().getSocialItemById(groupId, socialId);

        // The local copies are stamped and stored only when deleteSocialReact reports that it
        // changed the item.
        if(SocialItemHelper.deleteSocialReact(item)){
            item.lastChanged = new Date();
            state.updateSocialItem(groupId, item);

            // A post with a group id is also held under a null group id, so that second copy is
            // looked up and changed on its own.
            if(!StringHelper.isEmpty(groupId)){
                item = state.model().getSocialItemById(null, socialId);

                if(SocialItemHelper.deleteSocialReact(item)){
                    item.lastChanged = new Date();
                    state.updateSocialItem(null, item);
                }
            }
            else{
                // Without a group id the post belongs to the company feed, so the company list
                // gets the same updated item.
                state.updateCompanySocialItem(item);
            }
        }

        // Both follow-up actions start whether or not the local copies changed.
        new drataren.workmates.kotlin.feed.action.DeleteReactAction(groupId, socialId).start();
        // The last argument is true when the most recent lookup found no item, for example a group
        // post with no null-group copy.
        new DeleteExternalReactAction(socialId, reactionType, item == null).start();
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // The request body carries only the post id and the reaction type being removed.
        String body = JsonHelper.serialize(new ApiReaction.React(socialId, reactionType));
        return NetworkHelper.rx_2.post(WebApiUrl.getUnreactUrl(), body)
                .map(new Func1<HttpResult<String>, SocialItem>() {
                    @Override
                    public SocialItem call(HttpResult<String> result) {
                        // The response body is first read as a FeedItem, and any item it yields is
                        // pushed to the feed store.
                        FeedItem item = drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class,result.data);
                        SocialItem socialItem = null;
                        if (item != null) {

                            new UpdateFeedAction(item,null,false).start();

                        }
                        // The social item is only parsed from the response body when the request succeeded
                        ApiSocialItem apiItem = result.isSuccess() ? JsonHelper.deSerialize(ApiSocialItem.class,result.data, null) : null;
                        if (apiItem != null) {
                            socialItem = SocialItemFactory.getSocialItem(apiItem);
                        }

                        return socialItem;
                    }
                });
    }

    /**
     * item is null after a failed request, and that null is passed to every update below.
     */
    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem item) {
        // The server's copy replaces the cached post, following the same group, null-group and
        // company pattern as applyChange.
        state.updateSocialItem(groupId, item);

        if(!StringHelper.isEmpty(groupId)){
            state.updateSocialItem(null, item);
        }
        else{
            state.updateCompanySocialItem(item);
        }
    }
}
