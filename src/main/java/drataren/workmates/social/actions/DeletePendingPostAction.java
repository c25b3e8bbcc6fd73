/*
 * Removes one pending post from a group's pending list in the social store, synchronously in
 * applyChange with no network call.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

public class DeletePendingPostAction extends ActionBase<SocialStore.State> {

    private String _groupId;
    private SocialItem _item;

    public DeletePendingPostAction(String groupId, SocialItem item) {
        _groupId = groupId;
        _item = item;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // groupId selects the list and item selects the entry; the matching itself is done inside
        // SocialStore.State.
        state.removePendingPost(_groupId, _item);
    }
}
