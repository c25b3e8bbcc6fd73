/*
 * Store action that resets presence: getStore finds the NotificationStore through StoreFactory and
 * applyChange marks every known user offline via State.clearNotifications.
 * NotificationStore.onNetworkTurnOff starts it.
 */
package drataren.workmates.notification.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.notification.store.NotificationStore;

public class ClearOnlineAction extends ActionBase<NotificationStore.State> {

    @Override
    protected StoreBase<NotificationStore.State> getStore() {
        return StoreFactory.get(NotificationStore.class);
    }

    @Override
    protected void applyChange(NotificationStore.State state) {
        state.clearNotifications();
    }
}
