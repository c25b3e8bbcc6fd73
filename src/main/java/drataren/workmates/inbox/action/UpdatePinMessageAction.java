/*
 * Carries one thread id and message from construction to applyChange, which hands both to
 * MessageStore.State.pinMessage on the store that getStore resolves through StoreFactory.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

/**
 * Local-only: marks a message pinned, as pushed by the inbox socket, in the thread's open
 * conversation.
 */
public class UpdatePinMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;
    private final MessageItem _item;

    public UpdatePinMessageAction(int threadId, MessageItem item) {
        _threadId = threadId;
        _item = item;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        // Both values are final and set only in the constructor, so each instance applies exactly
        // the pin it was built with, however often it runs.
        state.pinMessage(_threadId, _item);
    }
}
