/*
 * Renders a date header for a list of people on time off: the model's timeOffDate, converted from
 * local time to UTC and formatted with the current year, plus the model's numberTimeOff as the
 * count.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class TimeOffUpcomingHeaderViewHolder extends RecyclerViewHolder<PeopleUIModel> {
    protected TextView txtTitle, txtNumber;
    /**
     * Read once, when the holder is created, and reused for every bind.
     */
    protected int currentYear = DateTimeHelper.getNumberYear(new Date());

    public TimeOffUpcomingHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
    }

    @Override
    public void onBindData(PeopleUIModel model)
    {
        Date date = DateTimeHelper.localToUtc(model.timeOffDate);
        txtTitle.setText(DateTimeHelper.getHeaderDateString(itemView.getResources(), date, currentYear));
        txtNumber.setText(String.valueOf(model.numberTimeOff));
    }
}
