/*
 * Sets the loading flag for one group in SocialStore, synchronously in applyChange and without a
 * network call.
 */
package drataren.workmates.social.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.timeline.store.SocialStore;

public class UpdateLoadingAction extends ActionBase<SocialStore.State> {

    private String _groupId;
    private boolean _isLoading;

    public UpdateLoadingAction(String groupId, boolean isLoading) {
        _groupId = groupId;
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        // Both values go to updateLoading unchanged; the action keeps no other state.
        state.updateLoading(_groupId, _isLoading);
    }
}
