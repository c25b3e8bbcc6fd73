/*
 * Renames a thread. applyChange writes the new name into ThreadStore straight away.
 * backgroundExecutor sends a rename message, built by MessageHelper from the user id and the name,
 * through the thread's MessageContext in MessageStore. If that context is missing, the stream
 * errors and no message is sent.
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

public class RenameThreadAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final int _threadId;
    private final String _userId;
    private final String _name;

    /**
     * The parameters come in the order name, then userId, which is not the order of the fields
     * below. Callers must pass the name second and the user id third.
     */
    public RenameThreadAction(int threadId, String name, String userId) {
        _threadId = threadId;
        _userId = userId;
        _name = name;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        state.updateThreadName(_threadId, _name);
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(subscriber -> {
            // The context must already exist in MessageStore, for example one registered by
            // StartMessageAction. Otherwise the send is skipped with an error.
            MessageContext messageContext = StoreFactory.get(MessageStore.class).getMessageContext(_threadId);
            if (messageContext == null) {
                subscriber.onError(new Throwable());
                return;
            }

            messageContext.sendMessage(MessageHelper.getRenameMessage(_userId, _name));

            // Void stream, so null is the single value emitted once the message has been handed to
            // the context.
            subscriber.onNext(null);
            subscriber.onCompleted();
        });

    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void result) {
    }
}
