/*
 * Replaces the people store's skill records with a given list and records an accompanying
 * reference id, both applied in one synchronous change.
 */
package drataren.workmates.people.store.actions;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.PeopleStore;

public class UpdatePeopleSkillAction extends ActionBase<PeopleStore.State> {
    private List<PeopleSkill> list;
    private String referenceId;

    public UpdatePeopleSkillAction(List<PeopleSkill> list, String referenceId) {
        this.list = list;
        this.referenceId = referenceId;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        // Both values are passed through as received, so a null list or id reaches the store
        // unchanged.
        state.updateSkills(list);
        state.updateSkillRefId(referenceId);
    }
}
