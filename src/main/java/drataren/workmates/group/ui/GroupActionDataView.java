/*
 * Data view that subscribes to the NotificationStore network state and stores each value in
 * _isOnline; onSyncData returns null, so it starts no sync action.
 */
package drataren.workmates.group.ui;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.notification.store.NotificationStore;

import rx.Observable;

public class GroupActionDataView extends DataView<Boolean> {

    private boolean _isOnline;

    @Override
    protected Observable<Boolean> createDataSource() {
        return StoreFactory.get(NotificationStore.class).networkState;
    }

    @Override
    protected void onDataChanging(Boolean isOnline) {
        _isOnline = isOnline;
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
