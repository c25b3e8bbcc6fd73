/*
 * Marks a thread as read on the server through InboxApp.readThread and makes no local store
 * change. A false callback becomes an error, and onError retries with the delay set in the
 * constructor until the retry limit is reached.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;

public class ReadThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> {
    private final int _threadId;

    public ReadThreadAction(int threadId) {
        _threadId = threadId;
        // sleepForNextRetry is an inherited field. Here it is set to 5*1000 = 5000 for the wait
        // between retries.
        sleepForNextRetry = 5*1000;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                InboxApp.readThread(_threadId, callback -> {
					if (callback) {
						subscriber.onNext(true);
						subscriber.onCompleted();
					} else
						subscriber.onError(new Throwable());
				});
            }
        });
    }

    @Override
    protected ErrorDecision onError(Throwable ex, int retryCount) {
        // Retries while retryCount is below 5. For example, a retryCount of 4 gives RETRY and 5
        // gives COMPLETE, so after that the failure ends without a further attempt.
        return retryCount < 5 ? ErrorDecision.RETRY : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State o, Boolean result) {
    }
}
