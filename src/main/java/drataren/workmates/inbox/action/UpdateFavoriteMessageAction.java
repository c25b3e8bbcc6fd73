/*
 * Sets or clears a message's favorite flag in MessageStore without a server call; the thread id,
 * the message and the flag captured at construction go to state.favoriteMessage when the action
 * applies.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

/**
 * Local-only: applies a favorite change pushed by the inbox socket to the thread's open
 * conversation.
 */
public class UpdateFavoriteMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;
    private final MessageItem _item;
    private final boolean _isFavorite;

    public UpdateFavoriteMessageAction(int threadId, MessageItem item, boolean isFavorite) {
        _threadId = threadId;
        _item = item;
        _isFavorite = isFavorite;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        // One action covers both directions: _isFavorite true marks the message, false unmarks it,
        // within the given thread only.
        state.favoriteMessage(_threadId, _item, _isFavorite);
    }
}
