/*
 * Inflates a time-clock widget into a given parent and keeps it in step with a time-clock store.
 * The constructor inflates and hides the widget, and wires the header to open the time-period
 * screen. subscribe first requests a settings sync, then listens to the store on the main thread.
 * From each state it shows either the auto or the manual clock view and the lock notice.
 * unsubscribe disposes that listener. subscribe does nothing when the store factory returns no
 * store.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.timeClock.action.SyncClockSettingAction;
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel;
import drataren.workmates.kotlin.timeClock.model.ClockTrackingType;
import drataren.workmates.kotlin.timeClock.store.TimeClockState;
import drataren.workmates.kotlin.timeClock.store.TimeClockStore;
import drataren.workmates.kotlin.timeClock.ui.InputTimeClockView;
import drataren.workmates.kotlin.timeClock.ui.TimeClockView;
import drataren.workmates.kotlin.timeClock.ui.TimePeriodActivity;

public class TimeClockDataView
{
    /**
     * Handle to the store listener; it is null before subscribe has run and after unsubscribe.
     */
    private Disposable _timeClockSetting;
    private final TimeClockView _autoClockView;
    private final View _timeClockHeaderView;
    private final View _timeClockNotifyView;
    private final InputTimeClockView _manualClockView;
    private final View _timeClockView;
    private final Context _context;

    public TimeClockDataView(ViewGroup rootView)
    {
        _context = rootView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(_context);
        // Because a root is passed, the layout is attached to rootView and the call returns
        // rootView itself. The lookups below and the visibility changes made through
        // _timeClockView therefore act on that parent.
        _timeClockView = layoutInflater.inflate(R.layout.view_time_clock_widget, rootView);
        _autoClockView = _timeClockView.findViewById(R.id.autoClockView);
        _manualClockView = _timeClockView.findViewById(R.id.manualClockView);
        _timeClockHeaderView = _timeClockView.findViewById(R.id.timeClockHeaderView);
        _timeClockNotifyView = _timeClockView.findViewById(R.id.timeClockNotifyView);
        // Hidden until a state arrives that has a tracking type.
        _timeClockView.setVisibility(View.GONE);
        _timeClockHeaderView.setOnClickListener(v -> TimePeriodActivity.Companion.startActivity(_context));
    }

    public void subscribe()
    {
        TimeClockStore store = StoreFactory.INSTANCE.getStore(TimeClockStore.class);
        // With no registered store, no sync is started and no listener is created, so
        // _timeClockSetting keeps its previous value.
        if (store == null)
            return;

        // The sync is started before subscribing; its result reaches the views only through the
        // store stream below.
        syncData();

        // Views are touched in the callback, so states are moved to the main thread first.
        Observable<TimeClockState> observable = store.obsState().observeOn(AndroidSchedulers.mainThread());
        // Errors are logged. After an error the Rx stream is finished, and later states no longer
        // update the widget.
        _timeClockSetting = observable.subscribe(state -> {
            final ClockSettingModel settingModel = state.getSettingModel();
            final ClockTrackingType trackingType = settingModel.getTrackingType();
            _autoClockView.setClockModel(settingModel);
            _manualClockView.setClockModel(settingModel);

            //bindTracking
            ShareHelper.INSTANCE.visibleView(_timeClockView, trackingType != null);
            // A null tracking type hides the whole widget. Auto shows only the auto view, and
            // Manual shows only the manual view.
            ShareHelper.INSTANCE.visibleView(_autoClockView, trackingType == ClockTrackingType.Auto);
            ShareHelper.INSTANCE.visibleView(_manualClockView, trackingType == ClockTrackingType.Manual);

            //bindClockLock
            ShareHelper.INSTANCE.visibleView(_timeClockNotifyView, settingModel.isCurrentPeriodLocked());
        }, LogHelper.INSTANCE::error);
    }

    public void unsubscribe()
    {
        // The null check lets this run before subscribe or twice in a row without a call on a null
        // handle.
        if(_timeClockSetting != null){
            _timeClockSetting.dispose();
        }
        _timeClockSetting = null;
    }

    public void syncData()
    {
        // The action is only started here; it returns nothing to this view.
        new SyncClockSettingAction().start();
    }
}
