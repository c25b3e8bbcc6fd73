/*
 * Sends a pin or unpin change for one message through the thread's MessageContext. The constructor
 * clones the message and stamps the copy with the pin flags and a fresh lastChanged time.
 * backgroundExecutor finds the context in MessageStore and sends that copy. ThreadStore is fetched
 * as the store, but applyChangeOnBackground changes nothing in it.
 */
package drataren.workmates.inbox.action;

import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;

public class PinMessageAction extends AsyncActionBase<ThreadStore.State, Void> {
    private final int _threadId;
    private final MessageItem _item;

    public PinMessageAction(int threadId, MessageItem item, boolean isPinned) {
        _threadId = threadId;
        // Working on a clone leaves the caller's item untouched. A null item stays null and makes
        // the background step fail.
        _item = item != null ? item.cloneMessage() : null;

        if (_item != null){
            _item.extraPinned = true;
            _item.isPinned = isPinned;
            _item.lastChanged = new Date();
        }
    }

    @Override
    protected Observable<Void> backgroundExecutor() {
        return Observable.create(subscriber -> {
            MessageContext messageContext = StoreFactory.get(MessageStore.class).getMessageContext(_threadId);
            // If the thread has no context in MessageStore, or there is no item, the stream errors
            // and nothing is sent.
            if (messageContext == null || _item == null) {
                subscriber.onError(new Throwable());
                return;
            }

            messageContext.sendMessage(_item);

            // The result type is Void, so null is the single value emitted to mark a completed
            // send.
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
    }
}
