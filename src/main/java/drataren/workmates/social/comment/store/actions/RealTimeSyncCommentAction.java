/*
 * Fetches one page of comments for a post in the background and merges it into the shared social
 * store. backgroundExecutor anchors the request on the newest comment already cached for the post.
 * When isNewer is set, it also starts a sync of the post itself. It then calls syncComments, which
 * builds the URL and issues a typed GET. applyChangeOnBackground takes the resulting page, adds
 * its items to the post's comments and records whether more remain.
 */
package drataren.workmates.social.comment.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

import rx.Observable;

public class RealTimeSyncCommentAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, PagingResult<SocialComment>> {
    protected final int page;
    protected final String postId;
    protected final String groupId;
    protected final boolean isNewer;
    protected final boolean includeAnchorId;

    public RealTimeSyncCommentAction(String groupId, String postId, int page, boolean isNewer, boolean includeAnchorId) {
        this.page = page;
        this.postId = postId;
        this.groupId = groupId;
        this.isNewer = isNewer;
        this.includeAnchorId = includeAnchorId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected Observable<PagingResult<SocialComment>> backgroundExecutor(SocialStore.Model oldModel) {
        // An empty post id returns null instead of an Observable, so no request is built and the
        // post sync below is skipped.
        if(StringHelper.isEmpty(postId)) {
            return null;
        }
        // Also sync the social item itself when syncing newer comments
        if(isNewer) {
            new SyncSocialItemAction(groupId, postId, false).start();
        }
        // The anchor stays null when the old model holds no comment for this post, so the first
        // sync requests from no anchor.
        String anchorId = null;
        SocialComment old = oldModel.getLatestSocialComment(postId);
        if(old != null) {
            anchorId = old.getId();
        }

        return syncComments(anchorId);
    }

    protected Observable<PagingResult<SocialComment>> syncComments(String anchorId) {
        // The anchor is always sent as the anchor argument. includeAnchorId decides whether it is
        // sent a second time in the last argument, or null there.
        String url = WebApiUrl.getSocialPostCommentUrl(postId, anchorId, page, isNewer, includeAnchorId ? anchorId : null);

        // The anonymous TypeToken subclass keeps the generic argument, so Gson can deserialize the
        // items as SocialComment rather than untyped maps.
        Type listType = new TypeToken<PagingResult<SocialComment>>() {}.getType();
        return NetworkHelper.rx_2.get(listType, url, new PagingResult<>());
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, PagingResult<SocialComment> result) {
        // Items are added, and itemsLeft becomes this post's has-more flag.
        state.addComments(postId, result.items);
        state.setHasMoreCommentItems(postId, result.itemsLeft);
    }
}
