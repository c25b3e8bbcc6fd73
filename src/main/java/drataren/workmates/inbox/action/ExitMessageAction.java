/*
 * Closes a thread's message session in MessageStore state. It saves that thread's history, then
 * removes its message context.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.MessageStore;

public class ExitMessageAction extends ActionBase<MessageStore.State>
{
    private final int _threadId;
    public ExitMessageAction(int threadId)
    {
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
        // History is saved first, while the context is still registered. Each of the two lines
        // looks the context up again by thread id.
        state.saveHistory(state.getContextByThreadId(_threadId));
        state.removeMessageContext(state.getContextByThreadId(_threadId));
    }
}
