/*
 * Home-screen time-off widget built on DataView. It overrides the DataView hooks that provide the
 * balance stream, start a sync and bind each balance list to the widget. subscribe also adds two
 * streams of its own: settings, which show or hide the time-off groups, and recent requests, which
 * feed the recent list. unsubscribe ends the base work and both extra subscriptions. syncData
 * starts the three sync actions for balances, recent requests and time-off types.
 */
package drataren.workmates.home.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffRecentAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.store.TimeOffUISource;
import drataren.workmates.timeOff.ui.TimeOffWidgetView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeOffDataView extends DataView<List<BalanceItem>>
{
    private final TimeOffWidgetView _timeOffWidgetView;
    /**
     * Read once at construction. Every stream and the type sync use this value, not a user id read
     * later.
     */
    private final String userId;
    private final TimeOffUISource _timeOffUISource = new TimeOffUISource();

    public TimeOffDataView(ViewGroup rootView)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(rootView.getContext());
        // With a root passed, the inflater returns rootView, so the lookup below searches the
        // whole parent.
        View timeOffView = layoutInflater.inflate(R.layout.view_time_off_widget, rootView);
        _timeOffWidgetView = timeOffView.findViewById(R.id.timeOffWidgetView);
        this.userId = AuthenticationStore.getUserId();
    }

    @Override
    protected ActionBase onSyncData()
    {
        syncData();
        // Returns no action; the sync work is started directly by syncData.
        return null;
    }

    @Override
    protected Observable<List<BalanceItem>> createDataSource()
    {
        // Missing or not-yet-synced wrappers become null. For example, a wrapper with isSync false
        // gives null to onDataChanging instead of its data.
        return _timeOffUISource.balances(userId).map(sub -> sub != null && sub.isSync ? sub.data : null);
    }

    @Override
    protected void onDataChanging(List<BalanceItem> data)
    {
        // data can be null through the mapping in createDataSource.
        _timeOffWidgetView.bindBalances(data);
    }

    @Override
    public void subscribe()
    {
        //bindingGroups
        super.subscribe();
        Observable<SettingsModel> settingModel = SettingStore.instance.settingModel(false);
        // Settings are loaded on a new thread and delivered on the main thread, because the
        // callback updates the widget.
        _settingSubscription = settingModel.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(setting -> {
            // Null settings leave the group visibility as it was.
            if(setting == null)
                return;

            // The first flag comes from the tenant's application settings, the second from the
            // tenant itself.
            _timeOffWidgetView.showTimeOffGroup(setting.tenant.applicationSettings.isTimeOffEnabled, setting.tenant.isTimeOffBalanceTrackingEnabled);
        }, LogHelper.INSTANCE::error);

        //bindingTimeOffRecent
        Observable<SyncData<TimeOffRequestUIModel>> timeOffObservable = _timeOffUISource.getTimeOffRecent(userId);
        // Returns after the settings subscription is made, leaving _timeOffSubscription null;
        // unsubscribe checks for that.
        if (timeOffObservable == null)
            return;

        Observable<SyncData<TimeOffRequestUIModel>> requestMyInboxObservable = timeOffObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        // Each SyncData is passed to the widget as it is, whether or not it is synced.
        _timeOffSubscription = requestMyInboxObservable.subscribe(_timeOffWidgetView::bindTimeOffRecent, LogHelper.INSTANCE::error);
    }

    /**
     * Both handles are set only in subscribe and cleared in unsubscribe.
     */
    private Subscription _settingSubscription;
    private Subscription _timeOffSubscription;

    @Override
    public void unsubscribe()
    {
        // The base subscription is ended first, then the two subscriptions owned by this class.
        super.unsubscribe();
        if (_settingSubscription != null)
            _settingSubscription.unsubscribe();
        if (_timeOffSubscription != null)
            _timeOffSubscription.unsubscribe();

        // Clearing the handles makes a second unsubscribe skip both calls.
        _settingSubscription = null;
        _timeOffSubscription = null;
    }

    public void syncData()
    {
        new SyncBalanceAction().start();
        new SyncTimeOffRecentAction().start();
        // Only the type sync is tied to the captured user id.
        new SyncTimeOffTypeAction(userId).start();
    }
}
