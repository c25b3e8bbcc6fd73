/*
 * Downloads a group's pending members, replaces them in the group store and records whether any
 * came back. After the request, callers can read getGroupId and hasData to learn which group was
 * synced and whether its list was non-empty.
 */
package drataren.workmates.group.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncPendingMemberAction extends AsyncActionBase<GroupStore.State, List<PendingMemberItem>> {

	private String _groupId;
	private boolean _hasData;

	public SyncPendingMemberAction(String groupId) {
		_groupId = groupId;
	}

	@Override
	protected Observable<List<PendingMemberItem>> backgroundExecutor() {
		// A TypeToken keeps the List element type that erasure would lose, so the parser builds
		// PendingMemberItem objects.
		Type type = new TypeToken<List<PendingMemberItem>>(){}.getType();
		return NetworkHelper.rx_2.<List<PendingMemberItem>>get(type, WebApiUrl.getPendingMemberUrl(_groupId), null).map(pendingMemberItems -> {
			// Set while mapping, before the store update; a null or empty list gives false.
			_hasData = pendingMemberItems != null && pendingMemberItems.size() > 0;
			return pendingMemberItems;
		});
	}

	@Override
	protected void applyChangeOnBackground(GroupStore.State currentState, List<PendingMemberItem> response) {
		currentState.updatePendingMembers(_groupId, response);
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	public String getGroupId() {
		return _groupId;
	}

	public boolean hasData() {
		return _hasData;
	}
}
