/*
 * Makes sure MessageStore holds a MessageContext for a thread. It creates a new one seeded with
 * the search item when none exists, or resumes the existing one, and then registers the context in
 * both cases.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;

public class StartMessageAction extends ActionBase<MessageStore.State> {
    private final int _threadId;
    private final MessageItem _searchItem;

    public StartMessageAction(int threadId, MessageItem searchItem) {
        _threadId = threadId;
        _searchItem = searchItem;
    }

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        MessageContext currentContext = state.getContextByThreadId(_threadId);
        if(currentContext == null){
            // The search item is only used when a new context is created. An existing context is
            // resumed and the item is ignored.
            currentContext = new MessageContext(_threadId, _searchItem);
        }
        else {
            currentContext.resume();
        }

        // Both paths end with this call, so a context that was found is also passed to
        // addMessageContext again.
        state.addMessageContext(currentContext);
    }
}
