/*
 * Store action carrying one batch of presence changes: the constructor keeps both id lists and
 * applyChange passes them to State.updateNotifications on the NotificationStore from StoreFactory.
 */
package drataren.workmates.notification.store.actions;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.notification.store.NotificationStore;

public class UpdateOnlineAction extends ActionBase<NotificationStore.State> {

    private final List<String> _onlineUsers;
    /**
     * Both lists are kept as given, not copied, so edits made to them before applyChange runs are
     * seen.
     */
    private final List<String> _offlineUsers;

    public UpdateOnlineAction(List<String> onlineUsers, List<String> offlineUsers) {
        this._onlineUsers = onlineUsers;
        this._offlineUsers = offlineUsers;
    }

    @Override
    protected StoreBase<NotificationStore.State> getStore() {
        return StoreFactory.get(NotificationStore.class);
    }

    @Override
    protected void applyChange(NotificationStore.State state) {
        state.updateNotifications(this._onlineUsers, this._offlineUsers);
    }
}
