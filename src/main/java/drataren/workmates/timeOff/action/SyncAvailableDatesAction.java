/*
 * Loads the approve dates for one employee across three years: the given year, the year before and
 * the year after. The merged list is stored in the time-off state under the employee id.
 * backgroundExecutor starts three GET requests built by the same URL helper, and combineLatest
 * joins their lists. applyChangeOnBackground then hands the joined list to the state.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.ApproveDateModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncAvailableDatesAction extends AsyncActionBase<TimeOffStore.State, List<ApproveDateModel>>
{
    //region Variables
    private final String _employeeId;
    private final int _year;
    //endregion

    public SyncAvailableDatesAction(String employeeId, int year)
    {
        _employeeId = employeeId;
        _year = year;
    }

    @Override
    protected Observable<List<ApproveDateModel>> backgroundExecutor()
    {
        Type type = new TypeToken<List<ApproveDateModel>>() {}.getType();

        // combineLatest emits only after all three requests have emitted at least once, so one
        // silent request holds back the whole result. The merged order is the previous year, then
        // the given year, then the next year. For example, with _year = Y the list holds the Y-1
        // items first, then Y, then Y+1.
        return Observable.combineLatest(
                NetworkHelper.rx_2.get(type, WebApiUrl.getAvailableDateUrl(_employeeId, _year), null),
                NetworkHelper.rx_2.get(type, WebApiUrl.getAvailableDateUrl(_employeeId, _year - 1), null),
                NetworkHelper.rx_2.get(type, WebApiUrl.getAvailableDateUrl(_employeeId, _year + 1), null),
                (List<ApproveDateModel> yearData, List<ApproveDateModel> previousYearData, List<ApproveDateModel> futureYearData) ->
                {

                    List<ApproveDateModel> result = new ArrayList<>();

                    // A null list from any request is skipped. The merged list can be empty but is
                    // never null, because it starts as a new ArrayList.
                    if (previousYearData != null)
                        result.addAll(previousYearData);

                    if (yearData != null)
                        result.addAll(yearData);

                    if (futureYearData != null)
                        result.addAll(futureYearData);

                    return result;
                });
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<ApproveDateModel> data)
    {
        state.updateCurrentDate(_employeeId, data);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
}
