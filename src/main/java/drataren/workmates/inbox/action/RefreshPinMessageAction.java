/*
 * Asks a thread's MessageContext in MessageStore to resync its pinned message. This runs
 * synchronously in applyChange and makes no request of its own here.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.store.MessageStore;

public class RefreshPinMessageAction extends ActionBase<MessageStore.State>{
    private final int _threadId;

    public RefreshPinMessageAction(int threadId){
        _threadId = threadId;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        // A null state or a thread without a context makes this a no-op.
        MessageContext context = state != null ? state.getContextByThreadId(_threadId) : null;
        if (context == null)
            return;

        context.syncPinMessage();
    }
}
