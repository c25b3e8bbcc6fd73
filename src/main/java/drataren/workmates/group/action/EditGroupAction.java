/*
 * Sends an edited group as JSON in a PUT to that group's edit endpoint and passes the HTTP result
 * on to subscribers.
 */
package drataren.workmates.group.action;

import drataren.android.network.HttpResult;
import drataren.workmates.group.model.EditGroupModel;
import drataren.workmates.group.store.GroupActionBase;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.Subscriber;

public class EditGroupAction extends GroupActionBase {

	private EditGroupModel group;
	private String _groupid;

	public EditGroupAction(EditGroupModel group, String groupid) {
		this.group = group;
		this._groupid = groupid;
	}

	@Override
	protected Observable<HttpResult<String>> backgroundExecutor() {
		// Each result from obsAction is re-emitted and completed through a fresh observable; the
		// empty doOnError adds no handling, so errors still reach the subscriber.
		return obsAction().flatMap((result) -> Observable.create((Subscriber<? super HttpResult<String>> subscriber) -> {
							subscriber.onNext(result);
							subscriber.onCompleted();
						}
				).doOnError((throwable) -> {
				})

		);
	}

	@Override
	protected Observable<HttpResult<String>> obsAction() {
		String json_group = JsonHelper.serialize(group);
		return NetworkHelper.rx_2.put(WebApiUrl.editGroup(_groupid), json_group);

	}

	/**
	 * Leaves the store state unchanged; only subscribers see the HTTP result.
	 */
	@Override
	protected void applyChangeOnBackground(GroupStore.State currentState, HttpResult<String> response) {

	}
}
