/*
 * Mutes or unmutes one thread. The constructor logs an analytics event that matches the flag.
 * applyChange writes the mute state into ThreadStore from local values, and backgroundExecutor
 * calls InboxApp.muteThread or unmuteThread and turns their boolean callback into one emitted true
 * or an error. applyChangeOnBackground is empty because the local state was already set by
 * applyChange.
 */
package drataren.workmates.inbox.action;

import java.io.Serializable;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.shared.localize.LocalizeUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class MuteThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable {
    private final int _threadId;
    private final boolean _isMute;

    public MuteThreadAction(int threadId, boolean isMute) {
        _threadId = threadId;
        _isMute = isMute;

        // The event is tracked as the action is built, so creating the action records it even if
        // start is never called.
        if (isMute)
            new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.muteConversations()).start();
        else
            new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.unmuteConversations()).start();
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        // The store takes the requested mute state at once, whatever the server later replies.
        state.updateMute(_threadId, _isMute);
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
                // Both branches handle the callback the same way: true emits true and completes,
                // and false raises a bare Throwable, so onError always receives a non-null
                // exception for a refused request.
                if (_isMute) {
                    InboxApp.muteThread(_threadId, new Action1<Boolean>() {
						@Override
						public void call(Boolean callback) {
							if (callback) {
								subscriber.onNext(true);
								subscriber.onCompleted();
							} else
								subscriber.onError(new Throwable());
						}
					});
                } else {
                    InboxApp.unmuteThread(_threadId, new Action1<Boolean>() {
						@Override
						public void call(Boolean callback) {
							if (callback) {
								subscriber.onNext(true);
								subscriber.onCompleted();
							} else
								subscriber.onError(new Throwable());
						}
					});
                }
            }
        });
    }

    @Override
    protected ErrorDecision onError(Throwable ex, int retryCount) {
        // A non-null exception, which includes the bare Throwable from a false callback, yields
        // PAUSE. Only a null exception yields COMPLETE.
        return ex != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Boolean result) {
    }
}
