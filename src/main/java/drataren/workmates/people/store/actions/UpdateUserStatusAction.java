/*
 * Writes a given person back into the people store through the forced update path, the same call
 * the current-user status action makes after editing the signed-in user's entry.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.PeopleStore;

public class UpdateUserStatusAction extends ActionBase<PeopleStore.State>{
    private People _people;

    public UpdateUserStatusAction(People people) {
        _people = people;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        // The person is passed as given, with no lookup by id first.
        state.forceUpdatePeople(_people);
    }
}
