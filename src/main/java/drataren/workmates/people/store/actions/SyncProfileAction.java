/*
 * Action bound to the people store that hands profile syncing to the employee sync action.
 * Building one with an employee id starts that sync at once, before this action is itself started.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.action.SyncEmployeeAction;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.store.PeopleStore;

import rx.Observable;

public class SyncProfileAction extends AsyncActionBase<PeopleStore.State, NewPeople> {
    // the actual profile sync is done by SyncEmployeeAction
    public SyncProfileAction(String empId) {
        new SyncEmployeeAction(empId).start();
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        // Resolves the shared people store instance through the factory.
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected Observable<NewPeople> backgroundExecutor() {
        return null;
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, NewPeople people) {

    }
}
