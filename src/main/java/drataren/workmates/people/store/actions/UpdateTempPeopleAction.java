/*
 * Passes a map of employees keyed by string to the temporary people store in one synchronous
 * change. The map object held here is the one handed to the store.
 */
package drataren.workmates.people.store.actions;

import java.util.Map;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.people.store.TempPeopleStore;

public class UpdateTempPeopleAction extends ActionBase<TempPeopleStore.State> {

    /**
     * The action never inspects the keys; their meaning is left to the store.
     */
    private final Map<String, Employee> _map;

    public UpdateTempPeopleAction(Map<String, Employee> map) {
        _map = map;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore() {
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state) {
        state.updatePeoples(_map);
    }
}
