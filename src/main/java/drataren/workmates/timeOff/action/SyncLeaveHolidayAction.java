/*
 * Fetches the holidays for one employee between a start date and an end date and stores the list
 * in the time-off state. Both dates are kept as strings and passed straight into the URL.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncLeaveHolidayAction extends AsyncActionBase<TimeOffStore.State, List<LeaveHolidayModel>>
{
    //region Variables
    private final String _employeeId;
    private final String _startDate;
    private final String _endDate;
    //endregion

    public SyncLeaveHolidayAction(String employeeId, String startDate, String endDate)
    {
        _employeeId = employeeId;
        _startDate = startDate;
        _endDate = endDate;
    }

    //region Override Method
    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<List<LeaveHolidayModel>> backgroundExecutor()
    {
        String apiUrl = WebApiUrl.getLeaveHolidayUrl(_employeeId, _startDate, _endDate);
        // The Gson TypeToken keeps the generic element type, so the response is read as a list of
        // LeaveHolidayModel rather than an untyped List.
        Type type = new TypeToken<List<LeaveHolidayModel>>() {}.getType();

        // There is no settings check, unlike most actions in this package. The request is built on
        // every run.
        return NetworkHelper.rx_2.get(type, apiUrl, null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<LeaveHolidayModel> restored)
    {
        // The list is stored exactly as received, with no null check. Any null handling is left to
        // updateHoliday.
        state.updateHoliday(restored);
    }
    //endregion
}
