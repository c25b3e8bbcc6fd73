/*
 * Action that makes the given person TempPeopleStore's current person, adds or replaces that
 * person in the temporary map, and emits both values. A null person changes nothing.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

public class LoadPeopleAction extends ActionBase<TempPeopleStore.State> {
    private final People _people;

    public LoadPeopleAction(People people)
    {
        _people = people;
    }

    @Override
    protected StoreBase<TempPeopleStore.State> getStore(){
        return StoreFactory.get(TempPeopleStore.class);
    }

    @Override
    protected void applyChange(TempPeopleStore.State state){
        state.updateCurrentPeople(_people);
    }
}
