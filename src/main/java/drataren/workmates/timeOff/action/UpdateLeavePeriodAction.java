/*
 * Synchronous store action that writes a given LeavePeriodModel into the TimeOffStore state as the
 * current period. getLeavePeriod starts it with the merged period response, which is null when
 * either request failed.
 */
package drataren.workmates.timeOff.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.store.TimeOffStore;

public class UpdateLeavePeriodAction  extends ActionBase<TimeOffStore.State> {
    private final LeavePeriodModel _model;

    public UpdateLeavePeriodAction(LeavePeriodModel model) {
        _model = model;
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected void applyChange(TimeOffStore.State state) {
        state.updateCurrentPeriod(_model);
    }
}
