/*
 * Shows a month header row: the full month name, with the year appended only when it differs from
 * the year passed in.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.WeekUIModel;

public class TimeOffLeaveHeaderViewHolder extends RecyclerViewHolder<WeekUIModel> {
    private final TextView _txtTitle;

    public TimeOffLeaveHeaderViewHolder(View itemView) {
        super(itemView);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
    }

    @Override
    protected void onInitialize() { }

    @Override
    public void onBindData(WeekUIModel model) { }

    /**
     * Reads the model held by the base holder, since onBindData does nothing; if the model or its
     * date is null, the title is left unchanged. For a month of next year, the text becomes the
     * month name, a space and the year.
     */
    public void bindTitle(int currentYear) {
        if(model != null && model.date != null) {
            int year = DateTimeHelper.getNumberYear(model.date);
            String title = DateTimeHelper.getFullMonth(model.date);
            if(currentYear != year) {
                title = title +" "+ String.valueOf(year);
            }
            _txtTitle.setText(title);
        }
    }
}
