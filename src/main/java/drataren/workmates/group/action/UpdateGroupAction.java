/*
 * Synchronous action that adds a group's details to the group store state as given, with no
 * network call and no change to the group first.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.store.GroupStore;

public class UpdateGroupAction extends ActionBase<GroupStore.State> {

	private final Group _group;

	public UpdateGroupAction(Group group) {
		_group = group;
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State currentState) {
		currentState.addGroupDetails(_group);
	}
}
