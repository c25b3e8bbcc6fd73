/*
 * Goes through every MessageContext in MessageStore. For each one it starts a LoadThreadAction
 * that refreshes that thread's entry in ThreadStore, then restarts the context.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.store.MessageStore;

public class RestartMessageAction extends ActionBase<MessageStore.State> {

    @Override
    protected StoreBase<MessageStore.State> getStore() {
        return StoreFactory.get(MessageStore.class);
    }

    @Override
    protected void applyChange(MessageStore.State state) {
        for(MessageContext messageContext : state.getAllContext()){
            // Passing false makes each reload update an existing thread entry rather than add a
            // new one.
            new LoadThreadAction(messageContext.getThreadId(), false).start();
            messageContext.restart();
        }
    }
}
