/*
 * Refreshes one post from the server and brings the stored copies in line with the response.
 * backgroundExecutor turns the HTTP outcome into either a SocialItem or null and records the
 * reason in the flags; applyChangeOnBackground reads those flags to update, remove or hand off the
 * post. Outside the pending, home-page and failed-request cases, a null item is treated as a
 * deletion: the pending copy, the group copy and the company-wide copy are removed. Callers read
 * isDeleteByAuthor, showPostView and showCommentView after completion to decide what the post
 * screen shows.
 */
package drataren.workmates.social.timeline.store.actions;

import java.net.HttpURLConnection;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.home.action.UpdateSocialHomeAction;
import drataren.workmates.kotlin.feed.action.UpdateFeedAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.actions.UpdatePendingPostAction;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncSocialItemAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> {
    protected final String socialId;
    protected final String groupId;
    protected boolean isDeleteByAuthor;
    protected boolean showPostView = true;
    protected boolean showCommentView = true;
    /**
     * When true, the result goes to UpdateSocialHomeAction instead of SocialStore, even when it is
     * null.
     */
    protected boolean isFromHomePage;
    /**
     * Set for failures other than 404 and 401, so applyChangeOnBackground leaves the store
     * untouched instead of deleting the post.
     */
    private boolean requestFailed;

    public SyncSocialItemAction(String groupId, String socialId,boolean isFromHomePage) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.isFromHomePage = isFromHomePage;
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // Without an id no request is made, and the null result takes the deletion path in
        // applyChangeOnBackground unless isFromHomePage is set.
        if (StringHelper.isEmpty(socialId)) return Observable.just(null);

        String url = WebApiUrl.getPostUrl(socialId);

        return NetworkHelper.rx_2.get(url).map(new Func1<HttpResult<String>, SocialItem>() {
            @Override
            public SocialItem call(HttpResult<String> result) {
                // 404 means the post is gone; the null result leads to its removal from the store.
                if (result.isNotFound()) {
                    isDeleteByAuthor = true;
                    return null;
                }

                // 401 hides comments. The post itself is hidden too when the error body doesn't
                // parse or names NotAllowedToViewPost. The null result also removes the stored
                // copies.
                if (result.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    showCommentView = false;
                    ErrorModel tmp = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                    showPostView = !(tmp == null || StringHelper.equals(tmp.error, "NotAllowedToViewPost"));
                    return null;
                }
                showCommentView = result.responseCode != HttpURLConnection.HTTP_UNAUTHORIZED;

                // Any other failure leaves the stored copies untouched.
                if (!result.isSuccess()) {
                    requestFailed = true;
                    return null;
                }

                // When this gives null, the method returns null further down and the post goes
                // down the deletion path.
                ApiSocialItem data = JsonHelper.deSerialize(ApiSocialItem.class, result.data, null);

                if (result.isSuccess()) {
                    // The same body is also parsed as a FeedItem, so the separate feed store is
                    // updated from this response.
                    FeedItem feedItem = (FeedItem) drataren.android.framework.helper.JsonHelper.INSTANCE.deSerialize(FeedItem.class, result.data);
                    if (feedItem != null) {
                        new UpdateFeedAction(feedItem, null, false).start();
                    }
                }

                if (data == null) return null;

                return SocialItemFactory.getSocialItem(data);
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem item) {
        if (requestFailed) return;

        // Pending posts go to the pending-post store only, and the timeline lists stay unchanged.
        if (item != null && item.isPending){
            new UpdatePendingPostAction(groupId, item).start();
            return;
        }

        if (isFromHomePage){
            new UpdateSocialHomeAction(item).start();
            return;
        }

        if (item == null) {

            // The deletion path clears the pending post, the group's copy and the company-wide
            // copy of socialId.
            new DeletePendingPostAction(groupId, state.getPendingPost(groupId, socialId)).start();
            state.removeSocialItem(groupId, state.model().getSocialItemById(groupId, socialId));
            state.removeCompanySocialItem(state.model().getCompanySocialItemById(socialId));
        } else {
            // A non-empty groupId marks a channel post, whose copy also sits in the list held
            // under a null group id; company posts are mirrored in the company list instead.
            boolean isChannel = !StringHelper.isEmpty(groupId);
            if (item.isSynchronized()) {
                state.updateSocialItem(groupId, item);

                if (isChannel)
                    state.updateSocialItem(null, item);
                else
                    state.updateCompanySocialItem(item);
            } else {
                // An item that is not synchronized is removed from both lists rather than stored.
                state.removeSocialItem(groupId, state.model().getSocialItemById(groupId, socialId));

                if (isChannel)
                    state.removeSocialItem(null, state.model().getSocialItemById(null, socialId));
                else
                    state.removeCompanySocialItem(state.model().getCompanySocialItemById(socialId));
            }

        }

    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    public String getSocialId() {
        return socialId;
    }

    public boolean isDeleteByAuthor() {
        return isDeleteByAuthor;
    }

    public boolean showCommentView() {
        return showCommentView;
    }

    public boolean showPostView() {
        return showPostView;
    }
}
