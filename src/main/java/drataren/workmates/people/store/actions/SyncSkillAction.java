/*
 * Fetches the list of available skills and pushes it to two places: the people store's skill model
 * and, after conversion, the employee skill action. Without a forced load no request is made.
 * Otherwise the all-skills endpoint is queried, and its result reaches applyChangeOnBackground,
 * which stores the raw model first and then maps each entry into the employee model types.
 */
package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.employee.model.SkillModel;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncSkillAction extends AsyncActionBase<PeopleStore.State, CreateSkillModel> {
    /**
     * When false, the background step makes no network request.
     */
    private final boolean forcedLoad;

    public SyncSkillAction(boolean forcedLoad) {
        this.forcedLoad = forcedLoad;
    }

    @Override
    protected Observable<CreateSkillModel> backgroundExecutor() {
        if (!forcedLoad) return null;
        // Requests the full skill list and parses the response as a CreateSkillModel.
        return NetworkHelper.rx_2.get(CreateSkillModel.class, WebApiUrl.getAllSkillUrl(""), null);
    }

    @Override
    protected void applyChangeOnBackground(PeopleStore.State state, CreateSkillModel skills) {
        state.updateSkillModel(skills);

        // A null response leaves the model null, and it is still passed on, so the employee side
        // receives null rather than an empty model.
        SkillModel model = null;
        if (skills != null) {
            model = new SkillModel();
            model.setCanCreate(skills.canCreate);
            if (skills.skills != null) {
                // Each source item is copied field by field, id and name, into the employee
                // model's item type; a null skill list leaves only the create flag set.
                for (SkillItem skillItem : skills.skills) {
                    drataren.workmates.kotlin.employee.model.SkillItem item = new drataren.workmates.kotlin.employee.model.SkillItem();
                    item.setId(skillItem.id);
                    item.setName(skillItem.name);
                    model.getSkills().add(item);
                }
            }
        }

        new drataren.workmates.kotlin.employee.action.UpdateSkillAction(model).start();
    }

    @Override
    protected StoreBase<PeopleStore.State> getStore() {
        return StoreFactory.get(PeopleStore.class);
    }
}
