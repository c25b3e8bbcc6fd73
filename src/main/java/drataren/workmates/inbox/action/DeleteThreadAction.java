/*
 * Deletes an inbox thread. applyChange first removes the thread from ThreadStore state. The
 * background step then asks InboxApp to delete it, and a reported success emits true. On success
 * the thread id is cleared from the pending delete ids. The constructor also starts an analytics
 * action, and any error is answered with PAUSE.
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

public class DeleteThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable
{
    private final int _threadId;

    public DeleteThreadAction(int threadId)
    {
        _threadId = threadId;
        // The analytics action starts when the object is constructed, even if the delete never
        // runs or fails.
        new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.deleteConversations()).start();
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state)
    {
        // The thread leaves the list before the server confirms the delete.
        state.removeItem(_threadId);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        return Observable.create(emitter -> InboxApp.deleteThread(_threadId, success -> {
            // A false result raises an error, so no success value reaches applyChangeOnBackground.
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
        // Runs after a reported success and clears the id kept for the pending delete.
        state.removeDeleteIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberOfAttempts)
    {
        // A non-null error gives PAUSE no matter how many attempts were made; a null error gives
        // COMPLETE.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
