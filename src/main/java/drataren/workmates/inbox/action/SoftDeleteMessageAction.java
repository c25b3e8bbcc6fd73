/*
 * Soft-deletes one message. The constructor clones it, stamps a fresh lastChanged, and sets a
 * soft-delete status chosen by the flag. backgroundExecutor sends the copy through the thread's
 * MessageContext from MessageStore. applyChangeOnBackground then removes the matching favorite
 * entry from ThreadStore.
 */
package drataren.workmates.inbox.action;

import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageStatus;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class SoftDeleteMessageAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final int _threadId;
    private final MessageItem _item;

    public SoftDeleteMessageAction(int threadId, MessageItem item, boolean isDeleteInView) {
        _threadId = threadId;
        // Cloning keeps the caller's item unchanged. A null item stays null, and the background
        // step then errors.
        _item = item != null ? item.cloneMessage() : null;

        if (_item != null) {
            _item.lastChanged = new Date();
            // When isDeleteInView is false the status is SoftDelete, and when it is true the
            // status is SoftDeleteInView.
            _item.status = !isDeleteInView ? MessageStatus.SoftDelete.getValue() : MessageStatus.SoftDeleteInView.getValue();
        }
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(subscriber -> {
            MessageContext messageContext = StoreFactory.get(MessageStore.class).getMessageContext(_threadId);
            // With no context for the thread, or no item, the stream errors and nothing is sent.
            if (messageContext == null || _item == null) {
                subscriber.onError(new Throwable());
                return;
            }

            messageContext.sendMessage(_item);

            subscriber.onNext(null);
            subscriber.onCompleted();
        });
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, Void result) {
        // This uses the removeFavoriteThread overload that takes the message item, not a favorite
        // id. It runs with the Void result, after the send has been handed off.
        state.removeFavoriteThread(_threadId, _item);
    }
}
