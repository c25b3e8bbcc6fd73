/*
 * Stamps a group with the current time as its last change, then stores it as one of the user's
 * groups.
 */
package drataren.workmates.group.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;

public class UpdateFollowAction extends ActionBase<GroupStore.State> {

	private final Group _group;

	public UpdateFollowAction(Group group) {
		_group = group;
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State currentState) {
		// A null group is still passed to updateMyGroup; only the timestamp is skipped.
		if(_group != null)
			_group.lastChanged = new Date();
		currentState.updateMyGroup(_group);
	}
}
