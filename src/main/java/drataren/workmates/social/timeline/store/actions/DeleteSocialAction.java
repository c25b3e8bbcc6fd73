/*
 * Deletes a social post, first removing it from every cached list and then calling the server's
 * remove-post endpoint. Local removal covers the group list and either the null-group copy or the
 * company list. It also starts cleanup of the matching pending post and of the external store. The
 * background step returns the post as it was cached before deletion, and applyChangeOnBackground
 * removes it again and, for group posts, refreshes the pending count.
 */
package drataren.workmates.social.timeline.store.actions;

import java.io.Serializable;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.DeletePendingPostAction;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.store.external.actions.DeleteExternalSocialAction;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteSocialAction extends ReadyStateAsyncActionBase<SocialStore.State, SocialStore.Model, SocialItem> implements Serializable { //NOSONAR
    protected String groupId;
    protected String socialId;
    /**
     * When false, backgroundExecutor makes no server request.
     */
    protected boolean isSynchronized;

    public DeleteSocialAction(String groupId, String socialId, boolean isSynchronized) {
        this.groupId = groupId;
        this.socialId = socialId;
        this.isSynchronized = isSynchronized;

        // The analytics event is sent when the action is constructed, before and apart from
        // start().
        new AnalyticAction(AnalyticType.Feed, LocalizeUtil.localize.deletePost()).start();
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        SocialItem item = state.model().getSocialItemById(groupId, socialId);
        state.removeSocialItem(groupId, item);

        if (!StringHelper.isEmpty(groupId)) {
            // A group post also has a copy under a null group id, which is removed separately.
            item = state.model().getSocialItemById(null, socialId);
            state.removeSocialItem(null, item);
        } else {
            state.removeCompanySocialItem(item);
        }

        // The pending post is looked up by group and post id, after the visible copies are
        // removed.
        new DeletePendingPostAction(groupId, state.getPendingPost(groupId, socialId)).start();
        new DeleteExternalSocialAction(socialId, item == null).start();
    }

    @Override
    protected Observable<SocialItem> backgroundExecutor(SocialStore.Model model) {
        // Read before the request so that the callback returns this cached item whatever the
        // response says.
        SocialItem socialItem = model.getSocialItemById(groupId, socialId);
        // Posts that were never synchronized have no server copy, so the method returns null
        // instead of a request.
        return !isSynchronized ? null :
                NetworkHelper.rx_2.delete(WebApiUrl.getRemovePostUrl(socialId))
                        .map(new Func1<HttpResult<String>, SocialItem>() {
                            @Override
                            public SocialItem call(HttpResult<String> result) {
                                return socialItem;
                            }
                        });
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, SocialItem item) {
        state.removeSocialItem(groupId, item);

        if(!StringHelper.isEmpty(groupId)) {
            state.removeSocialItem(null, item);
            // For group posts the pending count is fetched again and the returned item is also
            // removed as a pending post.
            new GetPendingCountAction(groupId).start();
            new DeletePendingPostAction(groupId, item).start();
        }
        else{
            state.removeCompanySocialItem(item);
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable error, int retriesCount) {
        // A non-null error gives PAUSE; only a null error gives COMPLETE.
        return error != null ? AsyncActionBase.ErrorDecision.PAUSE : AsyncActionBase.ErrorDecision.COMPLETE;
    }
}
