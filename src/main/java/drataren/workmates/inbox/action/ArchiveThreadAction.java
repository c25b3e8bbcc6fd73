/*
 * Archives an inbox thread. applyChange marks the thread archived in ThreadStore state before the
 * server is asked. The background step calls InboxApp, and a reported success emits true. On
 * success the thread id is removed from the pending archive ids. The constructor also starts an
 * analytics action, and any error is answered with PAUSE.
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

public class ArchiveThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable
{
    private final int _threadId;

    public ArchiveThreadAction(int threadId)
    {
        _threadId = threadId;
        // The analytics action starts as soon as the object is constructed, whether or not this
        // action later runs or succeeds.
        new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.archiveConversations()).start();
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state)
    {
        // The thread is shown as archived before the server confirms it.
        state.updateArchive(_threadId, true);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        return Observable.create(emitter -> InboxApp.archiveThread(_threadId, success -> {
            // A false result raises an error instead of emitting, which leads to onError below.
            if (success) {
                emitter.onNext(true);
                emitter.onCompleted();
            } else {
                emitter.onError(new Throwable());
            }
        }));
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Boolean success)
    {
        // Runs only after the server reports success, and clears the id kept for the pending
        // archive.
        state.removeArchiveIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberOfAttempts)
    {
        // Any non-null error gives PAUSE, whatever numberOfAttempts is; only a null error gives
        // COMPLETE.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
