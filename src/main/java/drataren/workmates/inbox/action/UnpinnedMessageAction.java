/*
 * Changes only the local MessageStore, with no server call: when the action applies, the thread id
 * and the pushed message ids go to state.unpinnedMessages.
 */
package drataren.workmates.inbox.action;

import java.util.ArrayList;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.MessageStore;

/**
 * Local-only: unpins the messages whose ids the inbox socket pushed, in the thread's open
 * conversation.
 */
public class UnpinnedMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;
    private final ArrayList<Long> _messageIds;

    public UnpinnedMessageAction(int threadId, ArrayList<Long> messageIds) {
        _threadId = threadId;
        // The list is kept as passed, not copied, so changes the caller makes before the action
        // applies reach the state.
        _messageIds = messageIds;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        state.unpinnedMessages(_threadId, _messageIds);
    }
}
