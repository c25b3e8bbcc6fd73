/*
 * Converts employee skill records into the people store's skill type and applies them as one list.
 * A null input leaves the store untouched, while an empty input applies an empty list.
 */
package drataren.workmates.people.store.actions;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.model.EmployeeSkill;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.store.PeopleStore;

public class UpdateSkillAction extends ActionBase<PeopleStore.State> {
    private List<EmployeeSkill> _skills;

    public UpdateSkillAction(List<EmployeeSkill> skills) {
        _skills = skills;
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }

    @Override
    protected void applyChange(PeopleStore.State state) {
        if (_skills == null) return;
        List<PeopleSkill> peopleSkills = new ArrayList<>();
        for (EmployeeSkill item : _skills) {
            ArrayList<String> skillIds = item.getSkillIds();
            PeopleSkill skill = new PeopleSkill();
            // Each record gets a fresh id list, so a record with null ids still arrives with an
            // empty list instead of null; ids [a, b] become a new list [a, b].
            skill.skillIds = new ArrayList<>();
            skill.setId(item.getId());
            // The update permission is copied per record alongside the id.
            skill.canUpdate = item.getCanUpdate();
            if (skillIds != null) {
                skill.skillIds.addAll(item.getSkillIds());
            }
            peopleSkills.add(skill);
        }
        state.updateSkills(peopleSkills);
    }
}
