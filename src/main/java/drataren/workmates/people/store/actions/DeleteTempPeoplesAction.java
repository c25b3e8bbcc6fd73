/*
 * Action that removes a list of employee ids from TempPeopleStore's temporary map in one
 * copy-and-emit step. A null list leaves the map unchanged and emits nothing.
 */
package drataren.workmates.people.store.actions;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.store.TempPeopleStore;

public class DeleteTempPeoplesAction extends ActionBase<TempPeopleStore.State> {
    private final List<String> _employeeIds;

    public DeleteTempPeoplesAction(List<String> employeeIds)
    {
        _employeeIds = employeeIds;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore(){
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state){
        state.deletePeoples(_employeeIds);
    }
}
