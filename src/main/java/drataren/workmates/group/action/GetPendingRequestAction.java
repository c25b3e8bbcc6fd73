/*
 * Loads pending request info for a group and writes it into the group store, tagged with the id
 * the caller asked for.
 */
package drataren.workmates.group.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class GetPendingRequestAction extends AsyncActionBase<GroupStore.State, GroupInfoModel> {

	private String _groupId;

	public GetPendingRequestAction(String groupId) {
		_groupId = groupId;
	}

	@Override
	protected Observable<GroupInfoModel> backgroundExecutor() {
		if(!SettingHelper.INSTANCE.isWorkmatesEnabled()) return null;
		// A null id and the company feed both map to "0" in the URL; for example, a company feed
		// id requests the info for "0".
		String groupId = _groupId != null && !GroupHelper.isCompanyFeed(_groupId) ? _groupId : "0";

		return NetworkHelper.rx_2.get(GroupInfoModel.class, WebApiUrl.getPendingRequestCountUrl(groupId), null);
	}

	@Override
	protected void applyChangeOnBackground(GroupStore.State currentState, GroupInfoModel response) {
		if (response == null) return;
		// The response is re-tagged with the requested id, which may be null or a company feed id,
		// so the store keys it by the caller's id and not by "0".
		response.groupId = _groupId;
		currentState.updateGroupInfo(response);
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}
}
