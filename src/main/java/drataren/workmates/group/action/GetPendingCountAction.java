/*
 * Fetches a group's pending post count as a string and stores it as an integer in the group store.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class GetPendingCountAction extends AsyncActionBase<GroupStore.State, String> {
	private final String _groupId;

	public GetPendingCountAction(String groupId) {
		_groupId = groupId;
	}

	@Override
	protected Observable<String> backgroundExecutor() {
		String groupId = _groupId;
		// The company feed is requested with a null group id rather than with its own id.
		if(GroupHelper.isCompanyFeed(groupId))
			groupId = null;
		if(SettingStore.instance.isWorkmatesEnabled()) {
			return NetworkHelper.rx_2.get(String.class, WebApiUrl.getPendingCountUrl(groupId), null);
		}
		// When the workmates setting is off, no request is made and null is returned in place of
		// an observable.
		return null;

	}

	@Override
	protected void applyChangeOnBackground(GroupStore.State currentState, String response) {
		// A null id is stored under the company id, while a non-null company feed id is kept as
		// given, even though the request used null.
		String groupId = _groupId!= null ? _groupId : GroupHelper.getCompanyId();
		currentState.updatePendingPostCount(groupId, StringHelper.parseInteger(response, 0));
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}
}
