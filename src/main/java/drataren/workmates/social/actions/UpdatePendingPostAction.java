/*
 * Passes one pending post to SocialStore.State.updatePendingPost for the given group,
 * synchronously in applyChange with no network call.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdatePendingPostAction extends ActionBase<SocialStore.State> {

    private SocialItem _item;
    private String _groupId;

    public UpdatePendingPostAction(String groupId, SocialItem item) {
        _item = item;
        _groupId = groupId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // How the item is matched against existing pending entries is decided inside the store
        // state.
        state.updatePendingPost(_groupId, _item);
    }
}
