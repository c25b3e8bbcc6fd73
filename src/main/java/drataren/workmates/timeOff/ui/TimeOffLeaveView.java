/*
 * Shows one upcoming leave as a row. bindFutureLeave fills the type, duration, date range and
 * approval status texts from a FutureLeaveItem, and keeps the item so that tapping the row opens
 * the request detail screen for its id. The row can exist before any item is bound, because the
 * click listener ignores taps while no item is set. finishLoading, showSeparateLine and
 * setContentPaddingRight adjust the already inflated children from outside.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class TimeOffLeaveView extends LinearLayout {
    private ViewGroup _contentGroupView;
    private TextView _txtName, _txtHour, _txtType, _txtStatus;
    private View _separateLine;
    private FutureLeaveItem _item;

    public TimeOffLeaveView(Context context) {
        this(context, null);
    }

    public TimeOffLeaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffLeaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains to this one, so inflation and listener wiring run once on
     * each construction path.
     */
    public TimeOffLeaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _initialize(context);
    }

    private void _initialize(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.time_off_leave_view, this);
        _contentGroupView = (ViewGroup) findViewById(R.id.contentGroupView);
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtHour = (TextView) findViewById(R.id.txtHour);
        _txtType = (TextView) findViewById(R.id.txtType);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _separateLine = findViewById(R.id.separateLine);

        setOnClickListener(_onClickListener);
    }

    /**
     * This clears all four backgrounds, including the status badge background that bindFutureLeave
     * sets. Whether the badge stays visible therefore depends on which of the two methods runs
     * last.
     */
    public void finishLoading() {
        _txtName.setBackground(null);
        _txtType.setBackground(null);
        _txtHour.setBackground(null);
        _txtStatus.setBackground(null);
    }

    public void showSeparateLine(boolean isShow) {
        _separateLine.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void bindFutureLeave(FutureLeaveItem item) {
        _item = item;
        _txtType.setText(item.type);
        _txtHour.setText(TimeOffHelper.getTimeString(getContext(), item.numberOfDays, item.numberOfHours));
        _txtName.setText(DateTimeHelper.getRangeDateString(item.startDate, item.endDate));
        _txtStatus.setText(TimeOffHelper.getTimeOffStatus(getContext(), item.approvalStatus));
        // Only Approved gets the approve background. Every other status value falls back to the
        // pending background.
        _txtStatus.setBackgroundResource(item.approvalStatus == TimeOffStatusType.Approved ? R.drawable.approve_status_round_bg : R.drawable.pending_status_round_bg);
    }

    public void setContentPaddingRight(int paddingRight) {
        // The left, top and bottom padding are set to zero here rather than kept.
        _contentGroupView.setPadding(0, 0, paddingRight, 0);
    }

    protected OnClickListener _onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the first bind do nothing, because there is no id to open.
            if (_item == null)
                return;

            TaskRequestDetailActivity.startActivity(getContext(), null, _item.id, ApplicationType.TIME_OFF);
        }
    };
}
