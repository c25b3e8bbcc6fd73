/*
 * Displays a duration either in days or in hours and minutes, with each number bold and enlarged
 * to mainTextSize inside text at subTextSize. The constructor reads both sizes from XML
 * attributes. showLoading and hideLoading switch a loading placeholder on and off, and bindData
 * clears it before formatting. The formatting hands LocalizeHelper.formatStr a function that
 * builds the styled text for each placeholder in the localized string.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.framework.function.IFunction1;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;

public class TaskTimeView extends LinearLayout {
    private final TextView _txtTaskTime;

    /**
     * These stay 0 when the view is built in code without attributes; the defaults of 20 and 14
     * apply only when attributes exist but lack these entries.
     */
    private int mainTextSize, subTextSize;

    public TaskTimeView(Context context) {
        this(context, null);
    }

    public TaskTimeView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.task_time_view, this);
        _txtTaskTime = findViewById(R.id.txtTaskTime);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaskTimeView);
            mainTextSize = a.getInteger(R.styleable.TaskTimeView_main_text_size, 20);
            subTextSize = a.getInteger(R.styleable.TaskTimeView_sub_text_size, 14);
            // setTextSize(float) reads the integer as sp, so a sub size of 14 gives 14sp.
            _txtTaskTime.setTextSize(subTextSize);

            a.recycle();
        }
    }

    /**
     * Only the background is cleared; bindData calls this before setting new text.
     */
    public void hideLoading() {
        _txtTaskTime.setBackground(null);
    }

    public void showLoading() {
        UIHelper.setLoadingText(_txtTaskTime, 6);
    }

    public void setTextColor(int color) {
        _txtTaskTime.setTextColor(color);
    }

    public void bindData(final Double time, final boolean isDayMode) {
        // A null time is shown as zero.
        double dbTime = time != null ? time : 0;
        // The cast truncates toward zero: 2.75 gives hour 2 and minute 45.0, and -0.5 gives hour 0
        // and minute -30.0.
        final int hour = (int) dbTime;
        final double minute = (dbTime - hour) * 60;

        hideLoading();
        if (isDayMode) {
            // The singular or plural pattern is chosen from the raw day value; the number itself
            // is formatted by StringHelper.getDecimalString.
            String sDay = ShareHelper.INSTANCE.isPlural(dbTime) ? getContext().getString(R.string.number_days) : getContext().getString(R.string.number_day);
            _txtTaskTime.setText(LocalizeHelper.INSTANCE.formatStr(sDay, v -> ShareHelper.INSTANCE.buildSizeSpan(ShareHelper.INSTANCE.buildBoldSpan(StringHelper.getDecimalString(dbTime)), mainTextSize)));
        } else {
            String sHoursMinutes = getContext().getString(R.string.number_hour_number_minute);
            _txtTaskTime.setText(LocalizeHelper.INSTANCE.formatStr(sHoursMinutes, new IFunction1<String, CharSequence>() {
                // Counts placeholder calls: the first call receives the hour and every later one
                // the minutes, so the localized pattern must put the hour placeholder first.
                private int index = -1;

                @Override
                public CharSequence call(String text) {
                    ++index;
                    if (index == 0) {
                        // Truncation drops the sign of values between -1 and 0, so "-0" keeps it.
                        // With -0.5 this shows "-0" and 30, and with -1.5 it shows "-1" and 30.
                        final String sHour = hour == 0 && minute < 0 ? "-0" : String.valueOf(hour);
                        return ShareHelper.INSTANCE.buildSizeSpan(ShareHelper.INSTANCE.buildBoldSpan(sHour), mainTextSize);
                    } else {
                        // Minutes are rounded and shown without sign, since a negative duration
                        // already carries its sign on the hour.
                        final String sMinute = TimeOffHelper.getMinuteText(Math.abs(Math.round(minute)));
                        return ShareHelper.INSTANCE.buildSizeSpan(ShareHelper.INSTANCE.buildBoldSpan(sMinute), mainTextSize);
                    }
                }
            }));
        }
    }
}
