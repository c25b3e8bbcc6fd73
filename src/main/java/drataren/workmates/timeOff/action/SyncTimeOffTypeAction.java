/*
 * Fetches the time-off types available to one employee while time off is enabled. The list is
 * stored in the time-off state under that employee's id.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffTypeAction extends AsyncActionBase<TimeOffStore.State, List<TimeOffTypeItem>>
{
    //region Variables
    private final String _employeeId;
    //endregion

    //region Constructor
    public SyncTimeOffTypeAction(String employeeId)
    {
        _employeeId = employeeId;
    }
    //endregion

    //region Override Method
    @Override
    protected Observable<List<TimeOffTypeItem>> backgroundExecutor()
    {
        // When time off is disabled in SettingStore, the method returns null and builds no
        // request.
        if (!SettingStore.instance.isTimeOffEnabled())
            return null;

        // The TypeToken keeps the element type, so the response is read as a list of
        // TimeOffTypeItem.
        Type type = new TypeToken<List<TimeOffTypeItem>>() {}.getType();

        return NetworkHelper.rx_2.get(type, WebApiUrl.getTimeOffTypeUrl(_employeeId), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<TimeOffTypeItem> restored)
    {
        // The list is stored under _employeeId exactly as received, with no null or empty check.
        state.updateCurrentType(_employeeId, restored);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
    //endregion
}
