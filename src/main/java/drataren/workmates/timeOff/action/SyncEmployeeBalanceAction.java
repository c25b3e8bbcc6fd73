/*
 * Fetches one employee's paged balance list and stores its items in the time-off state under that
 * employee's id. The request is built only when an id is given and both time off and balance
 * tracking are enabled. In every other case backgroundExecutor returns null.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncEmployeeBalanceAction extends AsyncActionBase<TimeOffStore.State, PagingResult<BalanceItem>>
{
    //region Variables
    private final String _employeeId;
    //endregion

    public SyncEmployeeBalanceAction(String employeeId)
    {
        _employeeId = employeeId;
    }

    //region Override Method
    @Override
    protected Observable<PagingResult<BalanceItem>> backgroundExecutor()
    {
        // The id is checked first, before either setting is read, because the id is part of the
        // request URL.
        if (StringHelper.isEmpty(_employeeId))
            return null;

        Type type = new TypeToken<PagingResult<BalanceItem>>() {}.getType();

        // Both flags must be true. For example, with time off enabled but balance tracking off,
        // the method still returns null.
        return SettingStore.instance.isTimeOffEnabled() && SettingHelper.isTimeOffBalanceTrackingEnabled() ?
                NetworkHelper.rx_2.get(type, WebApiUrl.getEmployeeBalanceUrl(_employeeId), new PagingResult<>()) :
                null;
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, PagingResult<BalanceItem> data)
    {
        // A null result leaves the stored balances unchanged. When there is a result, its items
        // are keyed by the same _employeeId that passed the empty check.
        if (data != null)
            state.updateCurrentBalance(_employeeId, data.items);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
    //endregion
}
