/*
 * Stores a GoingEventAction result in HomeStore through setGoingEvent, with no network work.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

public class UpdateCompanyEventAction extends ActionBase<HomeStore.State> {

    /**
     * This reference is kept as given and handed unchanged to setGoingEvent when the action
     * applies.
     */
    private GoingEventAction.GoingEventResult _result;

    public UpdateCompanyEventAction(GoingEventAction.GoingEventResult result) {
        _result = result;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        state.setGoingEvent(_result);
    }
}
