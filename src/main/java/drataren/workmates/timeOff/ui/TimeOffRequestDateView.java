/*
 * Shows one time-off request as a card. bindData fills the type title, approval status badge, date
 * range and day or hour summary from a TimeOffRequestUIModel. It then switches the texts to the
 * secondary color once the end of the latest timed entry has passed. showLoading puts placeholder
 * text and loading states on the children before data arrives. A tap opens the request detail
 * screen for the bound item's id and is ignored until a model is bound.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.RequestDateEntry;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

public class TimeOffRequestDateView extends LinearLayout {
    private final TimeOffDateView _dateView;
    private final TextView _txtTitle;
    private final TextView _txtStatus;
    private final TimeOffDateRangeView _timeOffView;
    private TimeOffRequestUIModel _model;

    public TimeOffRequestDateView(Context context) {
        this(context, null);
    }

    public TimeOffRequestDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffRequestDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_time_off_request_date, this);
        _dateView = (TimeOffDateView) findViewById(R.id.dateView);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _timeOffView = (TimeOffDateRangeView) findViewById(R.id.timeOffView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_model == null)
                    return;

                TaskRequestDetailActivity.startActivity(getContext(), null, _model.item.getId(), ApplicationType.TIME_OFF);
            }
        });
    }

    /**
     * The margins are written into the existing layout params without calling setLayoutParams.
     * Nothing changes when the params carry no margins.
     */
    public void setMarginLR(int marginLR) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = marginLR;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = marginLR;
        }
    }

    public void setTextColor(int color) {
        _txtTitle.setTextColor(color);
        _dateView.setTextColor(color);
        _timeOffView.setTextColor(color);
    }

    /**
     * Passing false does nothing: it does not undo an earlier loading state.
     */
    public void showLoading(boolean isLoading) {
        if (!isLoading)
            return;

        _dateView.showLoading(true);
        _timeOffView.showLoading(true);
        UIHelper.setLoadingText(_txtTitle, 10);
        UIHelper.setLoadingText(_txtStatus, 10);
    }

    public void bindData(TimeOffRequestUIModel model) {
        // A null model or item leaves both the view and the model used by the click listener
        // unchanged.
        if (model == null || model.item == null)
            return;

        TimeOffRequestItem item = model.item;
        _model = model;

        _txtTitle.setBackground(null);
        _txtTitle.setText(model.timeOffType);
        _txtStatus.setText(TimeOffHelper.getTimeOffStatus(getContext(), item.approvalStatus));

        // Both dates are converted from local time to UTC before going to the range view.
        _timeOffView.bindData(DateTimeHelper.localToUtc(item.startDate), DateTimeHelper.localToUtc(item.endDate), true);

        _txtStatus.setBackgroundResource(TimeOffHelper.getTimeOffStatusResource(item.approvalStatus));
        _dateView.bindData(item.numberOfDays, item.numberOfHours, item.enableTimeFrameEdit, item.dateEntries);

        // The header color is reapplied on every bind, so a view greyed for a past request starts
        // in the normal color again when rebound.
        setTextColor((getResources().getColor(R.color.text_header_color)));

        Date endDate = null;
        Date lastEntryDate = null;

        if (!CollectionHelper.isEmpty(item.dateEntries)) {
            // currentDate is taken once before the loop and compared with the final endDate
            // afterwards.
            Date currentDate = new Date();
            for (RequestDateEntry date : item.dateEntries) {
                // Entries with no end hour, or with zero length where the end equals the start,
                // are skipped.
                if (date.endHour == null || date.endHour.equals(date.startHour)) continue;

                // Only a strictly later entry date replaces the current end, so endDate comes from
                // the latest qualifying entry.
                if (lastEntryDate == null || DateTimeHelper.compareDate(date.date, lastEntryDate) > 0) {
                    lastEntryDate = date.date;
                    Date day = DateTimeHelper.getDateWithoutTime(date.date);
                    // Day-based requests end at the next day's date. Hour-based requests end at
                    // the entry's end hour on the entry's own day.
                    if (item.numberOfDays != null) {
                        endDate = DateTimeHelper.addDateByDay(date.date, 1);
                    } else {
                        double numberOfHours = date.endHour == null ? 0 : date.endHour;
                        int hour = (int) numberOfHours;
                        // The fractional part becomes minutes: an endHour of 17.5 gives hour 17
                        // and 30 minutes, so the end is 17:30 on that day.
                        int minus = (int) ((numberOfHours - hour) * 60);
                        endDate = DateTimeHelper.addDateByTime(day, hour, minus);
                    }
                }
            }

            // Past requests are shown in the secondary text color
            if (DateTimeHelper.compareDate(currentDate, endDate) > 0)
                setTextColor(getResources().getColor(R.color.text_second_color));
        }
    }

}
