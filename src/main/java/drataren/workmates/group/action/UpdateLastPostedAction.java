/*
 * Synchronous action that sets a group's last-posted time to now in the group store; the time is
 * taken when applyChange runs, not when the action is built.
 */
package drataren.workmates.group.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.store.GroupStore;

public class UpdateLastPostedAction extends ActionBase<GroupStore.State> {
	private final String _groupId;

	public UpdateLastPostedAction(String groupId) {
		_groupId = groupId;
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State currentState) {
		currentState.updateLastPostedOn(_groupId, new Date());
	}
}
