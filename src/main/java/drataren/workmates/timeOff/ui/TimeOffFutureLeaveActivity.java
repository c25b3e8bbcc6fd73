/*
 * Lists the user's future leave items, with pull-to-refresh. A ListDataView ties the RecyclerView
 * and TimeOffFutureLeaveAdapter to a data source, which maps each TimeOffUISource.futureLeaves()
 * emission to its item list, and to SyncFutureLeaveAction as its sync action. The data view is
 * returned from setupSubscribers next to the settings subscriber, so the base activity manages its
 * subscription. Pull-to-refresh starts a SyncBalanceAction through the same data view.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncFutureLeaveAction;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func1;

public class TimeOffFutureLeaveActivity extends SettingsObserverActivity {

    private ListDataView<FutureLeaveItem> _lstDataView;
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * The completion callback ignores both the result and the error, so the spinner stops whether
     * the sync succeeds or fails. The value returned by isShowOffline is not used.
     */
    protected SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            _lstDataView.startExternalAction(new SyncBalanceAction(), new Action2<Boolean, Throwable>() {
                @Override
                public void call(Boolean aBoolean, Throwable throwable) {
                    NetworkMessageHelper.isShowOffline();
                    _swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * Opens this screen with an intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TimeOffFutureLeaveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.time_off_future_leave_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, toolbar, getResources().getString(R.string.time_off_my_requests), true);

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        _swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // This is a static field shared with other screens; the pause hook in attachedLifeCycle
        // sets it back to null and the resume hook sets it again.
        NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
        // The anonymous subclass supplies the sync action and the data source; the adapter only
        // renders what the source emits.
        _lstDataView = new ListDataView<FutureLeaveItem>((RecyclerView) findViewById(R.id.lstFutureLeave),
                new TimeOffFutureLeaveAdapter()) {

            // Each data view holds its own TimeOffUISource instance.
            private TimeOffUISource _timeOffUISource = new TimeOffUISource();
            @Override
            protected ActionBase onSyncData() {
                return new SyncFutureLeaveAction();
            }

            @Override
            protected Observable<Collection<FutureLeaveItem>> createDataSource() {
                // Only the payload of each SyncData emission reaches the list, and its other
                // fields are dropped.
                return _timeOffUISource.futureLeaves().map(new Func1<SyncData<List<FutureLeaveItem>>, Collection<FutureLeaveItem>>() {
                    @Override
                    public Collection<FutureLeaveItem> call(SyncData<List<FutureLeaveItem>> data) {
                        return data.data;
                    }
                });
            }
        };
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle){
        super.attachedLifeCycle(lifeCycle);
        // Clearing the message on pause keeps another screen that is resumed next from showing
        // this screen's text. Resume sets it again.
        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                NetworkMessageHelper.externalMessage = null;
            }
        });
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
            }
        });
    }

    /**
     * Both subscribers must be listed here for the base activity to manage them; omitting
     * _lstDataView would leave the list without its data.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[]{ settingsSubscriber, _lstDataView };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button finishes the screen. Other items fall through to the base
        // class.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
