/*
 * Writes one person's details into the people store and derives a skill record for them from the
 * same object. A null person leaves the store unchanged.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.PeopleStore;

public class UpdatePeopleAction extends ActionBase<PeopleStore.State> {
    public NewPeople people;

    public UpdatePeopleAction(NewPeople people) {
        this.people = people;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        if (people != null) {
            // The store receives the result of PeopleHelper.clone rather than the object held by
            // this action.
            state.updatePeople(PeopleHelper.clone(people));

            // The skill record is always built and applied for a non-null person, keyed by
            // employee id; when the person has no skills it keeps PeopleSkill's default ids and
            // update flag.
            PeopleSkill peopleSkill = new PeopleSkill();
            peopleSkill.id = people.employeeId;
            if (this.people.skills != null) {
                peopleSkill.skillIds = people.skills.skillIds;
                peopleSkill.canUpdate = people.skills.canUpdate;
            }

            state.updateSkill(peopleSkill);
        }
    }
}
