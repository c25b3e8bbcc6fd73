/*
 * Reacts to a real-time notice about a post by starting a sync for it, but only when that post is
 * already loaded for the group.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;

public class RealTimeSyncPostAction extends ActionBase<SocialStore.State> {

    private String _groupId;
    private String _postId;

    public RealTimeSyncPostAction(String groupId, String postId) {
        _groupId = groupId;
        _postId = postId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // findSocialItem answers whether the post is present; posts that are not loaded are
        // ignored, so no fetch starts for them.
        boolean hasLoadedPost = state.findSocialItem(_groupId, _postId);

        if (hasLoadedPost)
            new SyncSocialItemAction(_groupId, _postId, false).start();
    }
}
