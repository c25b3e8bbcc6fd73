/*
 * Asks the server whether a group name is already taken, leaving out one group id, and records the
 * answer in the group store. backgroundExecutor URL-encodes the name, sends a GET and maps the
 * HTTP result to a CheckGroupModel, which applyChangeOnBackground then hands to the store state.
 */
package drataren.workmates.group.action;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func1;

public class CheckGroupAction extends AsyncActionBase<GroupStore.State, CheckGroupModel> {

	protected String groupName;
	/**
	 * Holds the excludeGroupId argument; it is sent unencoded with the request and copied into a
	 * successful result model.
	 */
	protected String groupId;

	public CheckGroupAction(String groupName, String excludeGroupId) {
		this.groupId = excludeGroupId;
		this.groupName = groupName;
	}

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected Observable<CheckGroupModel> backgroundExecutor() {
		String groupName = null;
		try {
			// Encoding stops spaces and reserved characters from breaking the query; for example
			// "Team A&B" becomes "Team+A%26B".
			groupName = URLEncoder.encode(this.groupName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return NetworkHelper.rx_2.get(WebApiUrl.isGroupExists(groupName, groupId)).map(new Func1<HttpResult<String>, CheckGroupModel>() {
			@Override
			public CheckGroupModel call(HttpResult<String> res) {
				// On success the raw, unencoded name is stored, and the name counts as existing
				// only when the body equals "true"; a failed result keeps its response code, while
				// a null result gets 400.
				if(res != null && res.isSuccess()) {
					return new CheckGroupModel(groupId, CheckGroupAction.this.groupName, res != null && StringHelper.equals(res.data, "true"));
				} else {
					return new CheckGroupModel(true, res != null? res.responseCode : HttpURLConnection.HTTP_BAD_REQUEST);

				}
			}
		});
	}

	@Override
	protected void applyChangeOnBackground(GroupStore.State currentState, CheckGroupModel response) {
		currentState.updateCheckGroup(response);
	}
}
