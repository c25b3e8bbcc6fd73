/*
 * Posts a leave period request for one employee, date range and time-off type. At the same time it
 * fetches the holidays for that range, and it stores the joined result in the time-off state.
 * backgroundExecutor writes any failure text to _errorMessage, and applyChangeOnBackground reads
 * it, so the two must run in that order on the same instance. On failure, null is passed as the
 * current period and an error event is sent when a message was found.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.LeaveHolidayModel;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncLeavePeriodAction extends AsyncActionBase<TimeOffStore.State, LeavePeriodModel>
{
    //region Variables
    private String _errorMessage;
    /**
     * Filled once in the constructor and serialized as the POST body. Its startDate and endDate
     * strings are also reused for the holiday URL.
     */
    private final LeavePeriodModel _model = new LeavePeriodModel();
    //endregion

    public SyncLeavePeriodAction(String employeeId, Date startDate, Date endDate, String typeId)
    {
        _model.employeeId = employeeId;
        _model.timeOffTypeId = typeId;
        _model.endDate = DateTimeHelper.formatDateForCalendar(endDate);
        // Both dates go through the same calendar formatting, so the holiday request sees the same
        // range text as the period request.
        _model.startDate = DateTimeHelper.formatDateForCalendar(startDate);
    }

    //region Override Method
    @Override
    protected Observable<LeavePeriodModel> backgroundExecutor()
    {
        // Both calls return raw responses, not parsed models. Each one is checked with isSuccess
        // and then parsed by hand in the combiner.
        return Observable.combineLatest(
                NetworkHelper.rx_2.post(WebApiUrl.getLeavePeriodUrl(), JsonHelper.serialize(_model)),
                NetworkHelper.rx_2.get(WebApiUrl.getLeaveHolidayUrl(_model.employeeId, _model.startDate, _model.endDate)),
                (periodResult, holidayResult) ->
                {
                    if (periodResult.isSuccess() && holidayResult.isSuccess())
                    {
                        Type type = new TypeToken<List<LeaveHolidayModel>>() {}.getType();

                        // The holiday list is attached to the parsed period, so a single model
                        // carries both results to the state.
                        LeavePeriodModel result = JsonHelper.deSerialize(LeavePeriodModel.class, periodResult.data, null);
                        result.localHolidays = JsonHelper.deSerialize(type, holidayResult.data, null);
                        return result;
                    }

                    // On any failure, the error text is read from the response that failed,
                    // checking the period call first.
                    ErrorModel model = JsonHelper.deSerialize(ErrorModel.class, (periodResult.isSuccess() ? holidayResult.data : periodResult.data), null);
                    // When deSerialize gives null, _errorMessage stays null. No error event is
                    // sent, even though the combiner still returns null.
                    _errorMessage = model != null ? model.errorMessage : null;
                    return null;
                });
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, LeavePeriodModel data)
    {
        // The error event goes out before the state update, and the null period is then still
        // passed to updateCurrentPeriod.
        if (_errorMessage != null)
            ActionEvent.sendErrorEvent(this, new TimeOffException(_errorMessage));

        state.updateCurrentPeriod(data);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
    //endregion
}
