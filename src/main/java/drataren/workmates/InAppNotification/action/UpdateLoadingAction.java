/*
 * Sets the loading flag of the InAppNotificationStore state to the value given at construction.
 * The sync actions start it with false after a result or error, and the previous-list sync starts
 * it with true before its fetch.
 */
package drataren.workmates.InAppNotification.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;

public class UpdateLoadingAction extends ActionBase<InAppNotificationStore.State>{
    private boolean _isLoading;
    public UpdateLoadingAction(boolean isLoading) {
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<InAppNotificationStore.State> getStore() {
        return StoreFactory.get(InAppNotificationStore.class);
    }

    @Override
    protected void applyChange(InAppNotificationStore.State state) {
        state.updateLoading(_isLoading);
    }
}
