/*
 * Synchronous store action that replaces the check-in locations held in LocationStore's state with
 * the list given at construction.
 */
package drataren.workmates.social.checkin.store;

import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.social.models.SocialLocation;

public class AddLocationAction extends ActionBase<LocationStore.State> {

    private List<SocialLocation> locations;

    public AddLocationAction(List<SocialLocation> locations){
        this.locations = locations;
    }

    @Override
    protected StoreBase<LocationStore.State> getStore() {
        return StoreFactory.get(LocationStore.class);
    }

    @Override
    protected void applyChange(LocationStore.State state) {
        // addLocations replaces the list rather than appending to it, and it ignores an empty
        // list.
        state.addLocations(locations);
    }
}
