/*
 * Action that removes one employee id from TempPeopleStore's temporary map, which then re-emits
 * the map to its subscribers. An id that is not present still causes an emission.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.TempPeopleStore;

public class DeleteTempPeopleAction extends ActionBase<TempPeopleStore.State> {
    private final String _employeeId;

    public DeleteTempPeopleAction(String employeeId)
    {
        _employeeId = employeeId;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore(){
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state){
        state.deletePeople(_employeeId);
    }
}
