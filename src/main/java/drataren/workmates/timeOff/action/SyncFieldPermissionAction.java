/*
 * Fetches the field permission model, with no settings check, and stores only its
 * canCreateFieldNames list in the time-off state.
 */
package drataren.workmates.timeOff.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.FieldPermissionModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncFieldPermissionAction extends AsyncActionBase<TimeOffStore.State, FieldPermissionModel>
{
    @Override
    protected Observable<FieldPermissionModel> backgroundExecutor()
    {
        // The response is a single object, so it is read by its class; no TypeToken is needed,
        // unlike the list actions.
        return NetworkHelper.rx_2.get(FieldPermissionModel.class, WebApiUrl.getFieldPermissionUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, FieldPermissionModel data)
    {
        // A null response changes nothing. Otherwise only canCreateFieldNames is kept from the
        // model.
        if (data != null)
            state.updateFieldPermission(data.canCreateFieldNames);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
}
