/*
 * Shows the signed-in user's requests for one time-off type. A request fragment is set up with
 * arguments and placed under a back-and-add header. The type id, display name and by-day flag come
 * from intent extras written by the static starter. The add button passes the type id and by-day
 * flag on to the leave request screen.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;

import rx.functions.Action0;

public class TimeOffBalanceDetailActivity extends SettingsObserverActivity {
    private String _employeeId;
    private String _timeOffTypeId;
    private boolean _byDay;

    private BackHeaderView _headerView;
    private TimeOffRequestFragment _requestFragment;

    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_balance_detail_activity);

        _employeeId = AuthenticationStore.getUserId();
        // Defaults to false when the extra is missing; it is only passed on to the leave request
        // screen.
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        _timeOffTypeId = getIntent().getStringExtra("$timeOffTypeId");
        // The display name is used only as the header title, not kept in a field.
        String timeOffType = getIntent().getStringExtra("$timeOffType");

        _headerView = findViewById(R.id.headerView);
        _headerView.setAddIcon(R.drawable.add);
        _headerView.setTitle(timeOffType);
        _headerView.showAdd(true);

        Bundle data = new Bundle();
        _requestFragment = new TimeOffRequestFragment();
        data.putBoolean("#showHeader", true);
        data.putString("#employeeId", _employeeId);
        data.putString("#timeOffTypeId", _timeOffTypeId);
        // Padding in the fragment follows the balance-tracking setting.
        data.putBoolean("#showPadding", SettingHelper.isTimeOffBalanceTrackingEnabled());
        _requestFragment.setArguments(data);
        // Replacing the content view puts this request fragment in whatever occupied that
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _requestFragment).commit();

        _headerView.setBackAction(new Action0() {
            public void call() {
                finish();
            }
        });

        _headerView.setAddAction(new Action0() {
            public void call() {
                // Opens a new request for the same employee and type, carrying the by-day flag
                // received by this screen.
                TimeOffLeaveActivity.startActivity(TimeOffBalanceDetailActivity.this, _employeeId, _timeOffTypeId, _byDay);
            }
        });
    }

    /**
     * The extra keys written here must match the ones read in onCreateContentView.
     */
    public static void startActivity(Context context, String timeOffTypeId, String timeOffType, boolean byDay) {
        Intent intent = new Intent(context, TimeOffBalanceDetailActivity.class);
        intent.putExtra("$timeOffTypeId", timeOffTypeId);
        intent.putExtra("$timeOffType", timeOffType);
        intent.putExtra("$byDay", byDay);
        context.startActivity(intent);
    }
}
