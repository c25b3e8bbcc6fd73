/*
 * Binds the day sub-header with the day of the month and the short weekday name in capitals. Both
 * are shown in the primary dark color when the row's date is today.
 */
package drataren.workmates.calendar.ui.viewHolder;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class CalendarEventSubHeaderViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {

    private TextView _txtDate;
    private TextView _txtDay;
    private int _currentDayColor;
    private ColorStateList _defaultDateColors;
    private ColorStateList _defaultDayColors;

    public CalendarEventSubHeaderViewHolder(View itemView) {
        super(itemView);

        _txtDate = itemView.findViewById(R.id.txtDate);
        _txtDay = itemView.findViewById(R.id.txtDay);

        _currentDayColor = _txtDate.getResources().getColor(R.color.colorPrimaryDark);
        // The layout's own color lists are saved so that a reused holder can be set back after it
        // has shown today's highlight.
        _defaultDateColors = _txtDate.getTextColors();
        _defaultDayColors = _txtDay.getTextColors();
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(CalendarEventUIModel uiModel) {
        Date d = uiModel.date;

        Date dateNow = DateTimeHelper.getDateWithoutTime(new Date());
        // compareTo returns 0 only for identical milliseconds, so today is highlighted only if
        // uiModel.date also has no time part.
        if (dateNow.compareTo(d) == 0) {
            _txtDate.setTextColor(_currentDayColor);
            _txtDay.setTextColor(_currentDayColor);
        } else {
            // Holders are recycled, so without this step a row bound after today's row would keep
            // the highlight color.
            _txtDate.setTextColor(_defaultDateColors);
            _txtDay.setTextColor(_defaultDayColors);
        }
        _txtDate.setText(String.valueOf(DateTimeHelper.getNumberDay(d)));
        // "EEE" gives the short weekday name, which is then turned to capitals.
        _txtDay.setText(DateHelper.INSTANCE.format(d, "EEE").toUpperCase());
    }
}
