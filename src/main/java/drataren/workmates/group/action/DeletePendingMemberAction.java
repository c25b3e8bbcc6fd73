/*
 * Synchronous store action that removes one pending member entry from a given group's pending
 * list; it makes no network call and applies the change directly in applyChange.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.store.GroupStore;

public class DeletePendingMemberAction extends ActionBase<GroupStore.State> {
	private String _groupId;
	private PendingMemberItem _item;

	public DeletePendingMemberAction(String groupId, PendingMemberItem item) {
		_groupId = groupId;
		_item = item;
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected void applyChange(GroupStore.State currentState) {
		currentState.removePendingMember(_groupId, _item);
	}
}
