/*
 * Fetches the paged time-off balance list and puts its items into the time-off state. It does this
 * only while time off is enabled in SettingStore.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncBalanceAction extends AsyncActionBase<TimeOffStore.State, PagingResult<BalanceItem>>
{
    //region Override Method
    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<PagingResult<BalanceItem>> backgroundExecutor()
    {
        Type type = new TypeToken<PagingResult<BalanceItem>>() {}.getType();

        // When time off is disabled, the method returns null in place of an Observable, so no
        // request is built. Otherwise the request passes a fresh, empty PagingResult as its last
        // argument.
        return !SettingStore.instance.isTimeOffEnabled() ?
                null : NetworkHelper.rx_2.get(type, WebApiUrl.getTimeOffBalanceUrl(), new PagingResult<>());
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, PagingResult<BalanceItem> data)
    {
        // The null check lets a null result leave the balances untouched instead of failing on
        // data.items.
        if (data != null)
            state.updateBalances(data.items);
    }
    //endregion
}
