/*
 * Fetches the paged list of future leave while time off is enabled. It numbers each item by its
 * place in the response and stores the items in the time-off state.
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
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncFutureLeaveAction extends AsyncActionBase<TimeOffStore.State, PagingResult<FutureLeaveItem>>
{
    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<PagingResult<FutureLeaveItem>> backgroundExecutor()
    {
        Type type = new TypeToken<PagingResult<FutureLeaveItem>>() {}.getType();

        return !SettingStore.instance.isTimeOffEnabled() ?
                null : NetworkHelper.rx_2.get(type, WebApiUrl.getTimeOffFutureLeaveUrl(), new PagingResult());
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, PagingResult<FutureLeaveItem> restored)
    {
        // Each item's sortOrder becomes its index in the response; for example, three items get 0,
        // 1 and 2. This keeps the server's order inside the items themselves.
        if (!CollectionHelper.isEmpty(restored.items))
        {
            int index = 0;
            for (FutureLeaveItem item : restored.items)
                item.sortOrder = index++;
        }

        // restored is not checked for null here, so it must be non-null when this runs. The items
        // are passed on even when the numbering loop was skipped.
        state.updateFutureLeaves(restored.items);
    }
}
