/*
 * Removes a user from an inbox thread. applyChange takes the user out of the thread members in
 * ThreadStore state. The background step sends a leave message through that thread's
 * MessageContext from MessageStore. Nothing more is applied afterwards.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHelper;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class LeaveThreadAction extends AsyncActionBase<ThreadStore.State, Void>
{
    private final int _threadId;
    private final String _userId;

    public LeaveThreadAction(int threadId, String userId)
    {
        _userId = userId;
        _threadId = threadId;
    }

    @Override
    protected Observable<Void> backgroundExecutor()
    {
        // The context is fetched only when the stream is subscribed, not when the action is built.
        return Observable.create(emitter -> {
            MessageStore msgStore = StoreFactory.get(MessageStore.class);
            MessageContext messageContext = msgStore.getMessageContext(_threadId);
            // Without a context for this thread id, the stream fails and no leave message is sent.
            if (messageContext == null) {
                emitter.onError(new Throwable());
                return;
            }
            // Emits one null value and completes once sendMessage returns.
            messageContext.sendMessage(MessageHelper.getLeaveMessage(_userId));
            emitter.onNext(null);
            emitter.onCompleted();
        });
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore()
    {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state)
    {
        // The member is removed from state before the leave message is sent.
        state.removeThreadMember(_threadId, _userId);
    }

    /**
     * Nothing to apply after the send; the member change was already made in applyChange.
     */
    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void item)
    {

    }
}
