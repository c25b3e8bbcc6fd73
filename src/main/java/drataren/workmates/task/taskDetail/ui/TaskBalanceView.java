/*
 * Compound view showing four balance figures of a request: used, pending, available and approved
 * for future use. init inflates the layout into this view and caches the four TaskTimeView
 * children, and bindData fills all four in one unit, days or hours.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import drataren.workmates.R;
import drataren.workmates.task.taskList.models.RequestDetail;

public class TaskBalanceView extends LinearLayout
{
    private TaskTimeView _useView;
    private TaskTimeView _pendingView;
    private TaskTimeView _approveView;
    private TaskTimeView _availableView;

    public TaskBalanceView(Context context)
    {
        this(context, null);
    }

    public TaskBalanceView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskBalanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public TaskBalanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // Every shorter constructor chains here, so init runs exactly once per instance.
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.task_balance_view, this);
        _useView = findViewById(R.id.useView);
        _pendingView = findViewById(R.id.pendingView);
        _approveView = findViewById(R.id.approveView);
        _availableView = findViewById(R.id.availableView);
    }

    public void bindData(RequestDetail requestDetail)
    {
        // Only usedDays decides the unit for all four figures: when usedDays is null every view
        // gets the hours fields, even if pendingDays is set; requestDetail itself must not be
        // null.
        boolean isDays = (null != requestDetail.usedDays);
        _useView.bindData(isDays ? requestDetail.usedDays : requestDetail.usedHours, isDays);
        _pendingView.bindData(isDays ? requestDetail.pendingDays : requestDetail.pendingHours, isDays);
        _availableView.bindData(isDays ? requestDetail.availableDays : requestDetail.availableHours, isDays);
        _approveView.bindData(isDays ? requestDetail.approvedForFutureUseDays : requestDetail.approvedForFutureUseHours, isDays);
    }
}
