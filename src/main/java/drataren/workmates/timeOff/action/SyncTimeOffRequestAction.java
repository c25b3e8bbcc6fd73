/*
 * Loads one page of time-off requests, either across all types or for one type id. The filter
 * supplies type ids, statuses and a date range. Because it extends the ready-state base,
 * backgroundExecutor receives the store model and reads the current paging state from it.
 * ShareHelper turns that state, the load type and the filter into a page index and a last date.
 * The result is stored either in the list for all types or in the list for one type, depending on
 * whether a type id was given.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectPageModel;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.model.DetectState;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffRequestAction extends ReadyStateAsyncActionBase<TimeOffStore.State, TimeOffStore.Model, DetectResult<TimeOffRequestItem>>
{
    //region Variables
    private final LoadType _type;
    private final String _timeOffTypeId;
    private final TimeOffRequestFilterValue _filter;
    //endregion

    //region Constructor
    public SyncTimeOffRequestAction(String typeId, LoadType type, TimeOffRequestFilterValue filter)
    {
        _type = type;
        _filter = filter;
        _timeOffTypeId = typeId;
    }
    //endregion

    //region Override Method
    @Override
    protected Observable<DetectResult<TimeOffRequestItem>> backgroundExecutor(TimeOffStore.Model status)
    {
        if (!SettingStore.instance.isTimeOffEnabled())
            return null;

        Type type = new TypeToken<DetectResult<TimeOffRequestItem>>() {}.getType();
        // An empty type id selects the shared requestState; any other id selects that type's entry
        // in requestStates.
        DetectState<TimeOffRequestItem> state = StringHelper.isEmpty(_timeOffTypeId) ?
                status.requestState : status.requestStates.get(_timeOffTypeId);

        // The page size 20 appears twice, here and in the URL. Changing only one would make the
        // computed page disagree with the request that is sent.
        DetectPageModel model = ShareHelper.calPagingModel(_type, 20, _filter, state);

        return NetworkHelper.rx_2.get(true, type,
                WebApiUrl.getTimeOffRequestUrl(_timeOffTypeId, _filter.typeIds, _type, _filter.statuses,
                        DateTimeHelper.getDateWithoutTime(_filter.startDate),
                        DateTimeHelper.getDateWithoutTime(_filter.endDate),
                        model.pageIndex, 20, model.lastDate), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, DetectResult<TimeOffRequestItem> restored)
    {
        // The same empty-type test as in backgroundExecutor chooses the overload, so the page
        // lands in the same list whose paging state produced it. The filter code and the isSearch
        // flag travel with the result.
        if (StringHelper.isEmpty(_timeOffTypeId))
            state.updateTimeOffRequests(restored, _type, _filter.code, _filter.isSearch());
        else
            state.updateTimeOffRequests(_timeOffTypeId, restored, _type, _filter.code, _filter.isSearch());
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
    //endregion
}
