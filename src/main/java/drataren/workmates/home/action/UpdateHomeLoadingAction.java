/*
 * Carries up to five loading flags, one per home section, into HomeStore.updateLoading. The home
 * sync actions start it with one flag set to true or false and the other four set to null.
 */
package drataren.workmates.home.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;

public class UpdateHomeLoadingAction extends ActionBase<HomeStore.State> {

    private Boolean _post;
    private Boolean _event;
    private Boolean _kudos;
    private Boolean _announce;
    private Boolean _homeEvent;

    /**
     * The parameter order is announce, kudos, post, event, homeEvent, which is not the order the
     * fields are declared in; callers choose a section by its position.
     */
    public UpdateHomeLoadingAction(Boolean announce, Boolean kudos, Boolean post, Boolean event, Boolean homeEvent) {
        _post = post;
        _event = event;
        _kudos = kudos;
        _announce = announce;
        _homeEvent = homeEvent;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        // The flags are passed in constructor order, so each one keeps its position from the
        // constructor call.
        state.updateLoading(_announce, _kudos, _post, _event, _homeEvent);
    }
}
