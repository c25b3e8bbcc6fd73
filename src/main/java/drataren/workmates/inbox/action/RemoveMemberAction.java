/*
 * Removes a member from a thread. applyChange drops the user from the thread in ThreadStore at
 * once. backgroundExecutor builds a remove message with MessageHelper and sends it through the
 * thread's MessageContext from MessageStore. applyChangeOnBackground adds nothing after the send.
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

public class RemoveMemberAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final String _userId;
    private final int _threadId;

    public RemoveMemberAction(int threadId, String userId) {
        _userId = userId;
        _threadId = threadId;
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(subscriber -> {
            // The thread must already have a context in MessageStore. Without one the stream
            // errors and no remove message goes out, although applyChange has already removed the
            // member locally.
            MessageContext messageContext = StoreFactory.get(MessageStore.class).getMessageContext(_threadId);
            if (messageContext == null) {
                subscriber.onError(new Throwable());
                return;
            }

            // The removal travels as an ordinary message built for this user id, sent on the
            // thread's message channel.
            messageContext.sendMessage(MessageHelper.getRemoveMessage(_userId));

            subscriber.onNext(null);
            subscriber.onCompleted();
        });
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        // This local removal does not wait for the message send to succeed.
        state.removeThreadMember(_threadId, _userId);
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void result) {
    }
}
