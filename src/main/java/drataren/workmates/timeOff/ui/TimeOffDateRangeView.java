/*
 * Shows a time-off range as two date blocks, "from" and "to", each made of a day line, a
 * day-of-month number and a month line, joined by a label. The constructor inflates the layout
 * into this centered horizontal layout and caches all seven text views. showLoading(true) fills
 * them with placeholder text, and bindData later writes the real values and removes each view's
 * background. setTextColor applies one color to all seven views.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class TimeOffDateRangeView extends LinearLayout {

    //region Fields
    private final TextView _txtTo;
    private final TextView _txtDayTo;
    private final TextView _txtDateTo;
    private final TextView _txtMonthTo;
    private final TextView _txtDayFrom;
    private final TextView _txtDateFrom;
    private final TextView _txtMonthFrom;
    //endregion

    //region Constructors
    public TimeOffDateRangeView(Context context) {
        this(context, null);
    }

    public TimeOffDateRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffDateRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);

        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_off_date_range, this);
        _txtTo = (TextView) findViewById(R.id.txtTo);
        _txtDayTo = (TextView) findViewById(R.id.txtDayTo);
        _txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        _txtMonthTo = (TextView) findViewById(R.id.txtMonthTo);
        _txtDayFrom = (TextView) findViewById(R.id.txtDayFrom);
        _txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        _txtMonthFrom = (TextView) findViewById(R.id.txtMonthFrom);
    }
    //endregion

    //region Methods
    public void setTextColor(int color) {
        _txtTo.setTextColor(color);
        _txtDayTo.setTextColor(color);
        _txtDateTo.setTextColor(color);
        _txtMonthTo.setTextColor(color);
        _txtDayFrom.setTextColor(color);
        _txtDateFrom.setTextColor(color);
        _txtMonthFrom.setTextColor(color);
    }

    /**
     * Passing false does nothing and does not restore any content; only bindData replaces the
     * placeholder text.
     */
    public void showLoading(boolean value) {
        if (!value) {
            return;
        }
        UIHelper.setLoadingText(_txtTo, 2);
        UIHelper.setLoadingText(_txtDayTo, 3);
        UIHelper.setLoadingText(_txtDateTo, 1);
        UIHelper.setLoadingText(_txtMonthTo, 3);
        UIHelper.setLoadingText(_txtDayFrom, 3);
        UIHelper.setLoadingText(_txtDateFrom, 1);
        UIHelper.setLoadingText(_txtMonthFrom, 3);
    }

    /**
     * The caller decides sameYear, and it is not checked against the two dates. With sameYear
     * true, each month line shows only the month and the day line shows the year number. With
     * false, the month line shows month and year and the day line shows the full day name. Both
     * years are read on every call but used only in the sameYear case.
     */
    public void bindData(Date from, Date to, boolean sameYear) {
        int toYear = DateTimeHelper.getNumberYear(to);
        int fromYear = DateTimeHelper.getNumberYear(from);

        if (sameYear) {
            _txtMonthTo.setText(DateTimeHelper.getMonth(to));
            _txtMonthFrom.setText(DateTimeHelper.getMonth(from));
        } else {
            _txtMonthTo.setText(DateTimeHelper.getMonthAndYear(to));
            _txtMonthFrom.setText(DateTimeHelper.getMonthAndYear(from));
        }

        // The label is set here, not in the constructor, so that it replaces the placeholder set
        // by showLoading.
        _txtTo.setText(getResources().getString(R.string.to));

        _txtDateTo.setText(String.valueOf(DateTimeHelper.getNumberDay(to)));
        _txtDateFrom.setText(String.valueOf(DateTimeHelper.getNumberDay(from)));

        // The views named for the day hold the year when sameYear is true, so the year is shown
        // once per block instead of beside the month.
        _txtDayTo.setText(sameYear ? String.valueOf(toYear) : DateTimeHelper.getFullDay(to));
        _txtDayFrom.setText(sameYear ? String.valueOf(fromYear) : DateTimeHelper.getFullDay(from));

        // All seven views are cleared, including the label, so that none keeps the look of the
        // loading state.
        _txtTo.setBackground(null);
        _txtDayTo.setBackground(null);
        _txtDateTo.setBackground(null);
        _txtMonthTo.setBackground(null);
        _txtDayFrom.setBackground(null);
        _txtDateFrom.setBackground(null);
        _txtMonthFrom.setBackground(null);
    }
    //endregion
}
