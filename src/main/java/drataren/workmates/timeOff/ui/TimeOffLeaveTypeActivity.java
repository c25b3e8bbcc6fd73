/*
 * Lists the time-off types for an employee and lets the user pick one. The pick either goes on to
 * choosing dates in TimeOffLeaveActivity or, in select mode, returns the type to the caller. The
 * list syncs types and balances through ListDataView and reads them from TimeOffUISource. A tap
 * flag, set on selection and cleared on resume, stops repeated taps from opening the next screen
 * twice. An OK result on request code 900 closes this screen once the rest of the flow is done.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.timeOff.action.SyncEmployeeBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.TimeOffTypeUIModel;
import drataren.workmates.timeOff.model.constant.TrackingType;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;

public class TimeOffLeaveTypeActivity extends SettingsObserverActivity {
    //region fields
    private HeaderActionView _headerActionView;
    private ListDataView<TimeOffTypeUIModel> _dataView;

    private String _employeeId, _loginId;
    private String _typeId;
    /**
     * _isOpenLeave blocks further taps once a type has been chosen, until the screen resumes
     * again.
     */
    private boolean _isOpenLeave, _isSelect;
    //endregion

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(() -> _isOpenLeave = false);
        lifeCycle.addOnActivityResult((integer, resultCode, data) -> {
            // TimeOffLeaveActivity returns OK on 900 after its own next step succeeds, or when it
            // is left through its header action on a fresh pick, so the whole flow closes
            // together.
            if (resultCode == Activity.RESULT_OK && integer == 900) {
                finish();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_leave_type_activity);
        _loginId = AuthenticationStore.getUserId();
        _typeId = getIntent().getStringExtra("$typeId");
        _employeeId = getIntent().getStringExtra("$employeeId");
        _isSelect = getIntent().getBooleanExtra("$isSelect", false);

        _headerActionView = findViewById(R.id.headerActionView);
        _headerActionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _headerActionView.hideBackAction();
        _headerActionView.enableAction(true);
        _headerActionView.setActionText(getString(R.string.cancel));
        _headerActionView.setTitle(getString(R.string.Select_Time_Off_Type));
        _headerActionView.setActionListener(this::finish, this::finish);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TimeOffTypeAdapter adapter = new TimeOffTypeAdapter(item -> {
            if (!_isOpenLeave && item != null) {
                _isOpenLeave = true;
                // Only the Day tracking type counts as by-day; every other tracking type passes
                // false.
                boolean byDay = item.temporalTrackingType == TrackingType.Day;
                if (!_isSelect) {
                    // No dates are passed, so the date screen starts with an empty selection.
                    TimeOffLeaveActivity.startActivityResult(this, _employeeId, item.typeId, byDay, null, null, false, 900);
                } else {
                    // Select mode returns the chosen type and its by-day flag to the caller
                    // instead of moving on.
                    Intent intent = new Intent();
                    intent.putExtra("$byDay", byDay);
                    intent.putExtra("$typeId", item.typeId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }, _typeId);

        _dataView = new ListDataView<TimeOffTypeUIModel>(recyclerView, adapter) {
            private final TimeOffUISource _uiSource = new TimeOffUISource();

            @Override
            protected ActionBase onSyncData() {
                // The type sync is started directly, while the balance sync is returned to the
                // list view to handle.
                new SyncTimeOffTypeAction(_employeeId).start();
                return new SyncEmployeeBalanceAction(_employeeId);
            }

            @Override
            protected Observable<Collection<TimeOffTypeUIModel>> createDataSource() {
                // Reads the types for the logged-in user and the employee being shown.
                return _uiSource.getTimeOffTypes(_loginId, _employeeId, false);
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{settingsSubscriber, _dataView};
    }

    //region static methods
    public static void startActivity(Context context, String employeeId) {
        // A plain start, without select mode or a current type, so a tap moves on to date
        // selection.
        Intent intent = new Intent(context, TimeOffLeaveTypeActivity.class);
        intent.putExtra("$employeeId", employeeId);
        context.startActivity(intent);
    }

    /**
     * Select-mode start: passes the current type id to the adapter and expects the chosen type
     * back as a result.
     */
    public static void startActivityResult(Activity activity, String employeeId, String typeId, int requestCode) {
        Intent intent = new Intent(activity, TimeOffLeaveTypeActivity.class);
        intent.putExtra("$isSelect", true);
        intent.putExtra("$typeId", typeId);
        intent.putExtra("$employeeId", employeeId);
        activity.startActivityForResult(intent, requestCode);
    }
//endregion
}
