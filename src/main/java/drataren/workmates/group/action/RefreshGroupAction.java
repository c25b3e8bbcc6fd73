/*
 * Synchronous action with no inputs that tells the group store state to refresh its synced groups,
 * with no network call.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.store.GroupStore;

public class RefreshGroupAction extends ActionBase<GroupStore.State> {
	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State currentState) {
		currentState.refreshSyncGroup();
	}
}
