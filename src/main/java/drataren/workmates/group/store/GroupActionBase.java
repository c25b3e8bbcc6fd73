/*
 * Runs a group request supplied by a subclass and, if it succeeds, chains a fetch of that group's
 * details so the GroupStore gets fresh data. The base class sends the result to GroupStore through
 * getStore. Subclasses implement obsAction and set _groupId, which is read only when the chained
 * step runs. A failed request ends the stream with an ActionThrowable instead of a result.
 */
package drataren.workmates.group.store;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class GroupActionBase extends AsyncActionBase<GroupStore.State, HttpResult<String>> {
	/**
	 * Group whose details URL is built after obsAction succeeds, so it must be set before
	 * backgroundExecutor's stream is subscribed.
	 */
	protected String _groupId;

	@Override
	protected StoreBase<GroupStore.State> getStore() {
		return StoreFactory.get(GroupStore.class);
	}

	@Override
	protected Observable<HttpResult<String>> backgroundExecutor() {
		return obsAction()
				.flatMap(new Func1<HttpResult<String>, Observable<HttpResult<String>>>() {
					@Override
					public Observable<HttpResult<String>> call(HttpResult<String> result) {
						// Only a successful result moves on to the details request; that second
						// response is what reaches the store.
						if (result.isSuccess())
							return NetworkHelper.rx_2.get(WebApiUrl.getGroupDetailsUrl(_groupId));

						// Turns a failed result into an error: not-found gets the "Group does not
						// exist!" message and any other failure an empty one.
						return Observable.create(new Observable.OnSubscribe<HttpResult<String>>() {
							@Override
							public void call(Subscriber<? super HttpResult<String>> subscriber) {
								if (result.isNotFound())
									subscriber.onError(new ActionThrowable("Group does not exist!"));
								else
									subscriber.onError(new ActionThrowable(""));
							}
						});
					}
				});
	}

	protected abstract Observable<HttpResult<String>> obsAction();
}
