/*
 * Fetches the recent time-off requests as a DetectResult while time off is enabled. The result
 * goes to the time-off state unchanged.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffRecentAction extends AsyncActionBase<TimeOffStore.State, DetectResult<TimeOffRequestItem>>
{
    //region Override Method
    @Override
    protected Observable<DetectResult<TimeOffRequestItem>> backgroundExecutor()
    {
        // When time off is disabled, no type or URL is built, and null is returned in place of an
        // Observable.
        if (!SettingStore.instance.isTimeOffEnabled())
            return null;

        Type type = new TypeToken<DetectResult<TimeOffRequestItem>>() {}.getType();

        // Uses the same leading true flag as the other request-list calls in this package, and
        // passes null as the last argument.
        return NetworkHelper.rx_2.get(true, type, WebApiUrl.getTimeOffRecentUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, DetectResult<TimeOffRequestItem> restored)
    {
        // There is no null check; whatever arrives, including null, goes straight to
        // updateTimeOffRecent.
        state.updateTimeOffRecent(restored);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }
    //endregion
}
