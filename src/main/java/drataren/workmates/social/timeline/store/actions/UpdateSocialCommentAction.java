/*
 * Turns commenting on or off for one post and stores the post the server returns.
 * backgroundExecutor sends the areCommentsEnabled setting with a PUT, updates the feed store from
 * the reply and emits the parsed SocialItem. applyChangeOnBackground writes that item to its group
 * list and mirror.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.framework.helper.JsonHelper;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.UpdatePendingPostAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class UpdateSocialCommentAction extends AsyncActionBase<SocialStore.State, SocialItem> {
    private String _postId;
    private boolean _isEnabled;

    public UpdateSocialCommentAction(String postId, boolean isEnabled) {
        super();
        _postId = postId;
        _isEnabled = isEnabled;
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor() {
        String url = WebApiUrl.getPostSettingsUrl(_postId);
        // The body carries only the areCommentsEnabled flag.
        String strUpdate = drataren.workmates.shared.utilities.JsonHelper.getJsonString("areCommentsEnabled", _isEnabled);
        return NetworkHelper.rx_2.put(url, strUpdate, null).map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> result) {

                // The reply is parsed as a FeedItem without checking the status, so the feed store
                // is updated whenever the body parses.
                FeedItem feedItem = (FeedItem) JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
                if (feedItem != null) new UpdateFeedAction(feedItem, null, false).start();

                return SocialItemHelper.getSocialItem(result);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem item) {
        if (item != null) {
            // A pending post is passed to the pending-post store with a null group id and is still
            // written to the timeline lists, unlike in SyncSocialItemAction.
            if (item.isPending){
                new UpdatePendingPostAction(null,item).start();
            }
            // The target list comes from the item's own groupId, because the action is created
            // with a post id only.
            state.updateSocialItem(item.groupId, item);
            if (!StringHelper.isEmpty(item.groupId))
                state.updateSocialItem(null, item);
            else
                state.updateCompanySocialItem(item);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

}
