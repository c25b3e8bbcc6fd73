/*
 * Synchronous store action that sets an employee's kudos loading flag in KudosStore.
 * SyncReceivedKudosAction starts it around its fetch.
 */
package drataren.workmates.kudos.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.store.KudosStore;

public class UpdateLoadingAction extends ActionBase<KudosStore.State> {
    private String _employeeId;
    /**
     * Boxed from the primitive constructor argument, so it is never null.
     */
    private Boolean _isLoading;

    public UpdateLoadingAction(String employeeId, boolean isLoading) {
        this._employeeId = employeeId;
        this._isLoading = isLoading;
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected void applyChange(KudosStore.State state) {
        state.updateLoading(_employeeId, _isLoading);
    }
}
