/*
 * Holds one unread total and, when applied, passes it to ThreadStore.State.updateUnreadCount on
 * the store that StoreFactory returns for ThreadStore.
 */
package drataren.workmates.inbox.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.store.ThreadStore;

/**
 * Local-only: stores the total unread count sent by the inbox socket.
 */
public class UpdateUnReadAction extends ActionBase<ThreadStore.State> {
    private final int _unreadCount;

    public UpdateUnReadAction(int unreadCount) {
        _unreadCount = unreadCount;
    }

    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected void applyChange(ThreadStore.State state) {
        // The count is passed on as given, with no range check here, so a zero or negative value
        // reaches the state unchanged.
        state.updateUnreadCount(_unreadCount);
    }
}
