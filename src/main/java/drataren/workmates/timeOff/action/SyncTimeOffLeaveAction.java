/*
 * Fetches the time-off leave model while time off is enabled, either with or without a channel id.
 * Only the call without a channel id writes its result into the time-off state.
 */
package drataren.workmates.timeOff.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.TimeOffLeave;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;

public class SyncTimeOffLeaveAction extends AsyncActionBase<TimeOffStore.State, TimeOffLeave>
{
    //region Variables
    private final String _channelId;
    //endregion

    //region Constructor
    public SyncTimeOffLeaveAction()
    {
        // The no-argument form means no channel, and that is the only case whose result is stored.
        this(null);
    }

    public SyncTimeOffLeaveAction(String channelId)
    {
        _channelId = channelId;
    }
    //endregion

    //region Override Method
    @Override
    protected StoreBase<TimeOffStore.State> getStore()
    {
        return StoreFactory.get(TimeOffStore.class);
    }

    @Override
    protected Observable<TimeOffLeave> backgroundExecutor()
    {
        // The request URL depends on _channelId. A fresh, empty TimeOffLeave is passed as the last
        // argument to rx_2.get.
        return !SettingStore.instance.isTimeOffEnabled() ?
                null : NetworkHelper.rx_2.get(true, TimeOffLeave.class, WebApiUrl.getTimeOffLeaveUrl(_channelId), new TimeOffLeave());
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, TimeOffLeave restored)
    {
        // With a channel id, the response is fetched but dropped here. The shared leave state is
        // only ever written by the call without a channel.
        if (_channelId == null)
            state.updateTimeOffLeave(restored);
    }
    //endregion
}
