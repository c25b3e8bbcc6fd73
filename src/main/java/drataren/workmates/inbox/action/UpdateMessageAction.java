/*
 * Puts a socket-pushed message into MessageStore without a server round trip; the values captured
 * at construction reach state.updateMessage unchanged when the action applies.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

/**
 * Local-only: adds (firstFetch) or updates a message pushed by the inbox socket in the thread's
 * open conversation.
 */
public class UpdateMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;
    private final MessageItem _item;
    private final boolean _firstFetch;

    public UpdateMessageAction(int threadId, MessageItem item, boolean firstFetch) {
        _threadId = threadId;
        _item = item;
        _firstFetch = firstFetch;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        // The choice between adding and updating is made inside the state from _firstFetch; this
        // action only forwards the flag.
        state.updateMessage(_threadId, _item, _firstFetch);
    }
}
