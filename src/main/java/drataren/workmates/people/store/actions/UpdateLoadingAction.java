/*
 * Synchronous action that sets the people store's loading flag to the value given at construction;
 * the list-sync action dispatches it with false on both success and error.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.PeopleStore;

public class UpdateLoadingAction extends ActionBase<PeopleStore.State> {

    /**
     * Fixed at construction and applied unchanged each time the action runs.
     */
    private boolean _isLoading;

    public UpdateLoadingAction(boolean isLoading) {
        this._isLoading = isLoading;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        state.updateLoading(_isLoading);
    }
}
