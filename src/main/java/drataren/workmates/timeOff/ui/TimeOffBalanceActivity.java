/*
 * Lists the signed-in user's time-off balances with pull-to-refresh. A list data view reads
 * balances from the UI source and uses a balance sync action as its sync. While the screen is in
 * front it sets a shared offline message on NetworkMessageHelper. It clears that message on pause
 * and sets it again on resume.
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

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;

public class TimeOffBalanceActivity extends ProcessActivity {

    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_balance_activity);
        // The toolbar title is the available-balances string; the home item it exposes is handled
        // in onOptionsItemSelected.
        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.time_off_available_balances), true);

        _swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        _swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Set at creation, cleared on pause and set again on resume.
        NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
        _lstDataView = new ListDataView<BalanceItem>((RecyclerView) findViewById(R.id.lstBalance), new BalanceAdapter()) {
            private TimeOffUISource _timeOffUISource = new TimeOffUISource();

            protected Observable<Collection<BalanceItem>> createDataSource() {
                // Passes the balance list on only when a result exists and is marked synced; a
                // missing or unsynced result yields null for the list.
                return _timeOffUISource.balances(AuthenticationStore.getUserId()).map(syncData -> syncData != null && syncData.isSync ? syncData.data : null);
            }

            // Each sync request gets a new SyncBalanceAction.
            protected ActionBase onSyncData() {
                return new SyncBalanceAction();
            }
        };
    }

    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnPause(new Action0() {
            public void call() {
                // Clearing the shared message stops this screen's text from being used while
                // another screen is in front.
                NetworkMessageHelper.externalMessage = null;
            }
        });
        lifeCycle.addOnResume(new Action0() {
            public void call() {
                NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
            }
        });
    }

    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_lstDataView};
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes the screen; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TimeOffBalanceActivity.class));
    }

    private SwipeRefreshLayout _swipeRefreshLayout;
    private ListDataView<BalanceItem> _lstDataView;

    protected SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            // The callback ignores both success and error, so the spinner stops after a failed
            // refresh as well as after a successful one.
            _lstDataView.startExternalAction(new SyncBalanceAction(), new Action2<Boolean, Throwable>() {
                public void call(Boolean success, Throwable error) {
                    NetworkMessageHelper.isShowOffline();
                    _swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };
}
