/*
 * Dashboard card that shows up to five time-off balances and a summary of the user's recent
 * requests, each with a loading placeholder until data arrives. The constructors all lead into
 * _initialize, which inflates the layout, caches the child views and starts every loading state.
 * Later, bindBalances and bindTimeOffRecent stop those states and fill in data. showTimeOffGroup
 * adjusts visibility using the _hasBalance flag that bindBalances records. Taps on the balance,
 * request and add areas open request screens or start the add flow.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

import rx.functions.Action2;

public class TimeOffWidgetView extends LinearLayout {
    private ViewGroup _balanceGroupView, _futureLeaveGroupView;
    private LoadingLayout _loadingBalanceGroup, _loadingLeaveGroup;
    private TextView _txtBalance, _txtUpcoming;
    /**
     * Fixed five row slots; balances beyond the fifth are counted in the title but have no row to
     * show them.
     */
    private TimeOffBalanceView[] balanceViews;
    private TimeOffRequestDateView _requestDateView;
    private View _addTimeOffView, _balanceView, _requestView;
    /**
     * Set only by bindBalances; showTimeOffGroup reads it, so calling that before any balances are
     * bound treats them as missing.
     */
    private boolean _hasBalance;

    public TimeOffWidgetView(Context context) {
        this(context, null);
    }

    public TimeOffWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument LinearLayout constructor needs API level 21 or later; every shorter
     * constructor lands here with null attributes and zero styles.
     */
    public TimeOffWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _initialize(context);
    }

    private void _initialize(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.time_off_widget_view, this);
        _balanceGroupView = (ViewGroup) findViewById(R.id.balanceGroupView);
        _futureLeaveGroupView = (ViewGroup) findViewById(R.id.futureLeaveGroupView);
        _loadingBalanceGroup = (LoadingLayout) findViewById(R.id.loadingBalanceGroup);
        _loadingLeaveGroup = (LoadingLayout) findViewById(R.id.loadingLeaveGroup);
        _txtBalance = (TextView) findViewById(R.id.txtBalance);
        _txtUpcoming = (TextView) findViewById(R.id.txtUpcoming);
        _balanceView = findViewById(R.id.balanceView);
        _requestView = findViewById(R.id.requestView);
        _addTimeOffView = findViewById(R.id.addTimeOffView);
        _requestDateView = (TimeOffRequestDateView) findViewById(R.id.requestDateView);

        // The listener fields are already set here even though they are declared below, because
        // instance initializers run right after super returns and before _initialize is called.
        _addTimeOffView.setOnClickListener(_onAddTimeOffClickListener);

        balanceViews = new TimeOffBalanceView[]{(TimeOffBalanceView) findViewById(R.id.firstBalance),
                (TimeOffBalanceView) findViewById(R.id.secondBalance),
                (TimeOffBalanceView) findViewById(R.id.thirdBalance),
                (TimeOffBalanceView) findViewById(R.id.fourthBalance),
                (TimeOffBalanceView) findViewById(R.id.fifthBalance)};

        // Everything starts in a loading state, and each part stays that way until its bind method
        // receives usable data.
        _requestDateView.showLoading(true);
        _loadingLeaveGroup.startAnimation();
        _loadingBalanceGroup.startAnimation();

        // The last slot never gets a separator below it, matching what bindBalances sets for a
        // full list.
        balanceViews[balanceViews.length - 1].showSeparateLine(false);

        _balanceView.setOnClickListener(_onBalanceClickListener);
        _requestView.setOnClickListener(_onFutureLeaveClick);
    }

    protected View.OnClickListener _onBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs a dashboard analytic and then opens the request screen with false, while the
            // request area opens it with true and logs nothing.
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewBalanceDashboard()).start();
            TimeOffRequestActivity.startActivity(TimeOffWidgetView.this.getContext(), false);
        }
    };

    protected View.OnClickListener _onFutureLeaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeOffRequestActivity.startActivity(TimeOffWidgetView.this.getContext(), true);
        }
    };

    public void bindBalances(List<BalanceItem> data) {
        // Null means no balances at all: the group and add button are hidden, and the balance
        // loading animation is left running.
        if (data == null) {
            _hasBalance = false;
            _balanceGroupView.setVisibility(GONE);
            UIHelper.setVisibility(_addTimeOffView, false);
        } else {
            int length = data.size();
            int countView = balanceViews.length;
            String balanceTitle = getResources().getString(R.string.time_off_available_balances);
            // A count is appended only for two or more items; for example, seven items give the
            // title plus " (7)" while only five rows show.
            if (length > 1) {
                balanceTitle += " (" + String.valueOf(length) + ")";
            }
            _hasBalance = true;
            _txtBalance.setText(balanceTitle);
            UIHelper.setVisibility(_addTimeOffView, true);
            _loadingBalanceGroup.finishAnimation();
            // An empty list still counts as having balances, so the add button stays visible while
            // the group hides.
            _balanceGroupView.setVisibility(length > 0 ? VISIBLE : GONE);
            for (int i = 0; i < countView; i++) {
                final TimeOffBalanceView balanceView = balanceViews[i];

                // A row gets a separator only if another visible row follows it: with three items
                // rows 0 and 1 get one, and with seven items rows 0 to 3 do and row 4 does not.
                balanceView.showSeparateLine(i < length - 1 && i < countView - 1);
                balanceView.setVisibility(i < length ? VISIBLE : GONE);
                balanceView.finishLoading();
                if (i < length) {
                    balanceView.bindBalance(data.get(i));
                }
            }
        }
    }

    public void bindTimeOffRecent(SyncData<TimeOffRequestUIModel> syncData) {
        // Null or unsynced data is ignored, leaving the request loading animation running.
        if (syncData != null && syncData.isSync) {
            boolean hasData = syncData.data != null;
            // A missing totalRequest counts as zero, so no count is added to the title.
            int total = hasData && syncData.data.totalRequest != null ? syncData.data.totalRequest : 0;
            if (hasData) {
                _requestDateView.bindData(syncData.data);
            }

            String upcomingTitle = getResources().getString(R.string.time_off_my_requests);
            if (total > 1) {
                upcomingTitle += " (" + String.valueOf(total) + ")";
            }
            _txtUpcoming.setText(upcomingTitle);

            // The group shows whenever data exists, even if the total is zero.
            _futureLeaveGroupView.setVisibility(hasData ? VISIBLE : GONE);
            _loadingLeaveGroup.finishAnimation();
        }
    }

    public void showTimeOffGroup(boolean hasTimeOffGroup, boolean hasGroupBalance) {
        this.setVisibility(hasTimeOffGroup ? VISIBLE : GONE);
        _balanceGroupView.setVisibility(hasGroupBalance ? VISIBLE : GONE);
        // The add button shows when no balance group is expected, or when balances were bound as
        // non-null.
        UIHelper.setVisibility(_addTimeOffView, !hasGroupBalance || _hasBalance);
    }

    protected OnClickListener _onAddTimeOffClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = TimeOffWidgetView.this.getContext();
            // Nothing happens while the offline state is showing, so no progress indicator is
            // opened.
            if (NetworkMessageHelper.isShowOffline())
                return;

            UIHelper.showWorkingProgress(context);
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.addTimeOffDashboard()).start();
            TimeOffHelper.checkTimeOffRequest(new Action2<Boolean, Throwable>() {
                @Override
                public void call(Boolean hasError, Throwable exception) {
                    // The progress indicator is hidden first so that every outcome below closes
                    // it.
                    UIHelper.hideProgress();
                    // An exception gives a generic error; a null or true flag falls back to the
                    // web request page; only an explicit false opens the native leave type picker
                    // for the signed-in user.
                    if (exception != null)
                        SnackBarMessage.showGenericError();
                    else if (hasError == null || hasError)
                        WebRequestHelper.openWebRequestActivity(context, true, TimeOffHelper.addTimeOffRequest());
                    else
                        TimeOffLeaveTypeActivity.startActivity(context, AuthenticationStore.getUserId());
                }
            });
        }
    };
}
