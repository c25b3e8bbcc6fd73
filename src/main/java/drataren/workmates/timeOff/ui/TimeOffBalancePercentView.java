/*
 * Vertical layout that shows one time-off balance as a title, the used time, a percent bar and the
 * available time. The constructor inflates the child views and reads the two text colours.
 * bindData then fills every child from one BalanceItem, and showTitle can hide or show the title
 * at any point.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.view.PercentView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskTimeView;
import drataren.workmates.timeOff.model.BalanceItem;

public class TimeOffBalancePercentView extends LinearLayout {
    private final TextView _txtTitle;
    private final TaskTimeView _usedView;
    private final PercentView _percentView;
    private final TaskTimeView _availableView;

    /**
     * Used for the available-time text only when the available value is below zero; otherwise
     * _normalColor is used.
     */
    private final int _overColor;
    private final int _normalColor;

    public TimeOffBalancePercentView(Context context) {
        this(context, null);
    }

    public TimeOffBalancePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffBalancePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_time_off_balance_percent, this);

        _overColor = getResources().getColor(R.color.task_error_color_text);
        _normalColor = getResources().getColor(R.color.text_header_color);

        setOrientation(LinearLayout.VERTICAL);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _usedView = (TaskTimeView) findViewById(R.id.usedView);
        _percentView = (PercentView) findViewById(R.id.percentView);
        _availableView = (TaskTimeView) findViewById(R.id.availableView);
    }

    public void showTitle(boolean isShown) {
        UIHelper.setVisibility(_txtTitle, isShown);
    }

    public void bindData(BalanceItem data) {
        // Days win over hours, and this is decided separately for used and available time. A
        // balance could therefore show used days beside available hours.
        boolean isDay = data.usedDays != null;
        boolean isAvailableDay = data.availableDays != null;

        Double usedTime = isDay ? data.usedDays : data.usedHours;
        Double availableTime = isAvailableDay ? data.availableDays : data.availableHours;

        float percent = 0;
        if (usedTime != null && availableTime != null) {
            // a negative balance counts only the used time
            double total = availableTime < 0 ? usedTime : availableTime + usedTime;
            // When used and available are both 0, the percent stays 0 instead of becoming NaN from
            // 0/0.
            if (total != 0) {
                percent = usedTime.floatValue() / (float) total;
            }
        }

        // set data
        _txtTitle.setText(data.type);
        _percentView.setPercent(percent);
        // A null time is passed through as is, and TaskTimeView decides how to show it.
        _usedView.bindData(usedTime, isDay);
        _availableView.bindData(availableTime, isAvailableDay);
        _availableView.setTextColor(availableTime != null && availableTime < 0 ? _overColor : _normalColor);
    }
}
