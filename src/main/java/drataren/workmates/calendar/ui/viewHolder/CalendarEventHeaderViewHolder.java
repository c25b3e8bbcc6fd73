/*
 * Binds the month header above a group of calendar rows. It shows the month name in capitals and
 * adds the year only when the month falls outside the year the holder was created in.
 */
package drataren.workmates.calendar.ui.viewHolder;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class CalendarEventHeaderViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {

    private TextView _txtHeader;
    private int _currentYear;

    public CalendarEventHeaderViewHolder(View itemView) {
        super(itemView);

        // The year is captured once, so a holder created before a change of year keeps comparing
        // against the old year.
        _currentYear = DateTimeHelper.getNumberYear(new Date());
        _txtHeader = itemView.findViewById(R.id.txtHeader);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(CalendarEventUIModel uiModel) {
        Date d = uiModel.date;
        // A date in the current year shows only the month in capitals; a date in another year also
        // shows its year number.
        String header = _currentYear == DateTimeHelper.getNumberYear(d)
                ? DateTimeHelper.getMonth(d).toUpperCase()
                : String.format("%s %s", DateTimeHelper.getMonth(d).toUpperCase(), DateTimeHelper.getNumberYear(d));

        _txtHeader.setText(header);
    }
}
