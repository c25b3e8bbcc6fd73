/*
 * Deletes a message from MessageStore state right away; this class makes no server call.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.model.DeleteType;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

public class DeleteMessageAction extends ActionBase<MessageStore.State>
{
    private final MessageItem _item;
    private final DeleteType _type;
    private final int _threadId;

    public DeleteMessageAction(int threadId, MessageItem item, DeleteType type)
    {
        _type = type;
        _item = item;
        _threadId = threadId;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore()
    {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state)
    {
        // The thread id, item and delete type are passed on unchanged, and how each delete type is
        // handled is decided in the state.
        state.deleteMessage(_threadId, _item, _type);
    }
}
