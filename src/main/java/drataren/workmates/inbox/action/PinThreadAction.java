/*
 * Pins or unpins a thread. applyChange writes the pin state into ThreadStore straight away, and
 * backgroundExecutor asks InboxApp.pinThread to apply it remotely. The callback's boolean becomes
 * either one emitted true or an error. applyChangeOnBackground is empty because the local state is
 * already set.
 */
package drataren.workmates.inbox.action;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class PinThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;
    private final boolean _isPinned;

    public PinThreadAction(int threadId, boolean isPinned) {
        _threadId = threadId;
        _isPinned = isPinned;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        // The store is updated from the requested value, not from the server's answer.
        state.updatePin(_threadId, _isPinned);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return Observable.create( subscriber -> {
                // A true callback emits true and completes. A false one raises a bare Throwable,
                // which onError below maps to PAUSE.
                InboxApp.pinThread(_threadId, _isPinned, callback -> {
					if (callback) {
						subscriber.onNext(true);
						subscriber.onCompleted();
					} else
						subscriber.onError(new Throwable());
				});
            });

    }

    @Override
    protected ErrorDecision onError(Throwable ex, int retryCount) {
        // Any non-null exception pauses the action. Only a null exception completes it.
        return ex != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Boolean result) {
    }
}
