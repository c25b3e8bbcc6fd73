/*
 * Hosts the time-off request list and a balance view as two fragments, switched through an
 * IndicatorBar. onCreateContentView builds the header and creates both fragments. It then wires
 * events in _initEvent and selects the default tab. The tab listener sets _currentFragment and
 * replaces the content view with it. The header's add button checks whether time-off types exist,
 * then opens either the leave type picker or a web request page. startActivity carries the initial
 * tab choice in the $showRequest extra.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;

import rx.functions.Action0;
import rx.functions.Action2;

public class TimeOffRequestActivity extends SettingsObserverActivity {

    private BackHeaderView _headerView;

    private IndicatorBar _indGroup;
    private View _indContent;

    private TimeOffBalanceFragment _balanceFragment;
    private TimeOffRequestFragment _requestFragment;
    private FragmentBase _currentFragment;
    private String _employeeId;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.time_off_request_acivity);

        Intent intent = getIntent();
        // A missing extra means the request tab, which matches the one-argument startActivity.
        boolean showRequest = intent.getBooleanExtra("$showRequest", true);
        // This setting decides the header title, the request fragment's #showPadding flag and
        // whether the tab bar is shown.
        boolean showTimeOff = SettingHelper.isTimeOffBalanceTrackingEnabled();

        _employeeId = AuthenticationStore.getUserId();

        // Header View
        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.setAddIcon(R.drawable.add);
        _headerView.setTitle(getString(showTimeOff ? R.string.time_off : R.string.requests));
        _headerView.showAdd(true);

        // IndicatorBar
        _indContent = findViewById(R.id.indContent);
        _indGroup = (IndicatorBar) findViewById(R.id.indGroup);
        _indGroup.setEnableIndicator(true);

        // Only the request fragment receives arguments. The balance fragment is created without
        // any.
        Bundle bundle = new Bundle();
        // RequestFragment
        _requestFragment = new TimeOffRequestFragment();
        bundle.putBoolean("#showPadding", showTimeOff);
        bundle.putString("#employeeId", _employeeId);
        _requestFragment.setArguments(bundle);

        // BalanceFragment
        _balanceFragment = new TimeOffBalanceFragment();

        // Listeners are registered before the default tab is set below, so any selection callback
        // raised by setCurrentItem reaches the listener that puts a fragment on screen.
        _initEvent();

        // Default Tab
        _indGroup.setCurrentItem(showRequest ? 0 : 1);
        // This follows the same mapping as the selection listener: index 0 is the request fragment
        // and index 1 the balance fragment.
        _currentFragment = showRequest ? _requestFragment : _balanceFragment;

        // The tab bar container is shown only when balance tracking is enabled.
        UIHelper.setVisibility(_indContent, SettingHelper.isTimeOffBalanceTrackingEnabled());
    }

    private void _initEvent() {
        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                TimeOffRequestActivity.this.finish();
            }
        });

        _headerView.setAddAction(new Action0() {
            @Override
            public void call() {
                // While offline, the add action returns before showing progress or logging
                // analytics.
                if (NetworkMessageHelper.isShowOffline())
                    return;

                UIHelper.showWorkingProgress(TimeOffRequestActivity.this);
                new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.addTimeOffDashboard()).start();

                final Context context = TimeOffRequestActivity.this;
                // The callback hides the progress first, so every outcome, an error included, ends
                // the spinner shown above.
                TimeOffHelper.checkTimeOffRequest(new Action2<Boolean, Throwable>() {
                    @Override
                    public void call(Boolean isNoTimeOffType, Throwable throwable) {
                        UIHelper.hideProgress();
                        if (throwable != null) {
                            SnackBarMessage.showGenericError();
                            return;
                        }

                        // Only an explicit false, meaning time-off types exist, opens the leave
                        // type picker. Both true and null open the web request page instead.
                        if (isNoTimeOffType != null && !isNoTimeOffType)
                            TimeOffLeaveTypeActivity.startActivity(context, AuthenticationStore.getUserId());
                        else
                            WebRequestHelper.openWebRequestActivity(context, true, TimeOffHelper.addTimeOffRequest());
                    }
                });
            }
        });

        _indGroup.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int position) {
                // Position 0 also paints the tab container with the header action color, while the
                // balance tab removes that background.
                if (position == 0) {
                    _indContent.setBackgroundColor(getResources().getColor(R.color.header_action_color));
                    _currentFragment = _requestFragment;
                } else {
                    _indContent.setBackground(null);
                    _currentFragment = _balanceFragment;
                }

                _switchFragment();
            }

            @Override
            public void onFocusSelectedTab(int position) {

            }

            @Override
            public void onUnSelectedTab(int position) {

            }
        });

    }

    private void _switchFragment() {
        // replace swaps out whatever fragment is in contentView, so repeated tab changes leave a
        // single fragment there.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentView, _currentFragment).commit();
    }

    public static void startActivity(Context context) {
        startActivity(context, true);
    }

    /**
     * true starts on the request tab and false on the balance tab.
     */
    public static void startActivity(Context context, boolean showRequest) {
        Intent intent = new Intent(context, TimeOffRequestActivity.class);
        intent.putExtra("$showRequest", showRequest);
        context.startActivity(intent);
    }
}
