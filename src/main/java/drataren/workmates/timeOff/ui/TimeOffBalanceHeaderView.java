/*
 * Header view showing a balance percentage view with approved and pending time views beneath it.
 * The three constructors chain into one that inflates the layout and looks up the child views.
 * bindData picks day or hour figures separately for pending and for approved.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskTimeView;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalanceHeaderView extends FrameLayout {


    private final TextView _txtRequest;
    private final TimeOffBalancePercentView _balanceView;
    private final TaskTimeView _approveView;
    private final TaskTimeView _pendingView;

    public TimeOffBalanceHeaderView(Context context) {
        this(context, null);
    }

    public TimeOffBalanceHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffBalanceHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without attaching, then added as a child once its views are found and the
        // balance title is hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_off_balance_header, this, false);
        _txtRequest = view.findViewById(R.id.txtRequest);
        _balanceView = view.findViewById(R.id.balanceView);
        _approveView = view.findViewById(R.id.approveView);
        _pendingView = view.findViewById(R.id.pendingView);
        _balanceView.showTitle(false);
        addView(view);
    }

    public void showRequest(boolean isShow) {
        UIHelper.setVisibility(_txtRequest, isShow);
    }

    public void bindData(BalanceItem item) {
        // A null item leaves whatever the views already show.
        if (item == null) return;
        // Days are used when the days field is present, else hours, and pending and approved are
        // decided on their own. For example, pendingDays null with pendingHours 4 binds 4 with
        // false, while approved may still show days.
        boolean isDay = item.approvedForFutureUseDays != null;
        boolean isPending = item.pendingDays != null;

        _balanceView.bindData(item);
        _pendingView.bindData(isPending ? item.pendingDays : item.pendingHours, isPending);
        _approveView.bindData(isDay ? item.approvedForFutureUseDays : item.approvedForFutureUseHours, isDay);
    }
}
