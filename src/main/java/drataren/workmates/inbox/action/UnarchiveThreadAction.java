/*
 * Unarchives one thread and tracks the request by thread id. The server call reports through a
 * callback that becomes a one-value stream; on success the id is dropped from the store's
 * unarchive ids, and on failure the stream errors and onError decides the action's fate.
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

/**
 * Unarchives a thread. The local state is marked unarchived, and the server is then asked to
 * unarchive it.
 */
public class UnarchiveThreadAction extends AsyncActionBase<ThreadStore.State, Boolean> implements Serializable
{
    private final int _threadId;

    public UnarchiveThreadAction(int threadId)
    {
        _threadId = threadId;
        // The analytic event starts in the constructor, so it is sent for each action built, even
        // one never started.
        new AnalyticAction(AnalyticType.Inbox, LocalizeUtil.localize.unarchiveConversations()).start();
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state)
    {
        state.updateArchive(_threadId, false);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor()
    {
        // The callback's result becomes a single true value on success, or an error otherwise.
        return Observable.create(emitter -> InboxApp.unarchiveThread(_threadId, success -> {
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
        // Reached only with a value from the server call, so after a failure the id stays recorded
        // while the action is paused.
        state.removeUnArchiveIds(_threadId);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberOfAttempts)
    {
        // Any non-null error pauses the action instead of completing it; a null error completes.
        return error != null ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
