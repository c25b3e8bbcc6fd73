/*
 * Hands the given organisation data to the temporary people store's state in one synchronous
 * change.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.TempOrgData;
import drataren.workmates.people.store.TempPeopleStore;

public class UpdateTempOrgAction extends ActionBase<drataren.workmates.people.store.TempPeopleStore.State> {

    /**
     * Held unchanged from construction, and null is passed through as is.
     */
    private final TempOrgData _data;

    public UpdateTempOrgAction(TempOrgData data) {
        _data = data;
    }

    @Override
    protected StoreBase<drataren.workmates.people.store.TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(drataren.workmates.people.store.TempPeopleStore.State state) {
        state.updateOrgData(_data);
    }
}
