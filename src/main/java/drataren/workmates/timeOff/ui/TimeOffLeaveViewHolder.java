/*
 * Holds one week row of the time-off calendar. The constructor configures the WeekTextView once
 * with the first day of the week and the day-tap callback. Each bind then only passes the
 * WeekUIModel on to that view.
 */
package drataren.workmates.timeOff.ui;

import android.view.View;

import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.ui.view.WeekTextView;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.functions.Action1;

public class TimeOffLeaveViewHolder extends RecyclerViewHolder<WeekUIModel> {
    private final WeekTextView _weekView;

    public TimeOffLeaveViewHolder(View itemView, Action1<Date> dayClickAction, int firstDayOfWeek) {
        super(itemView);

        _weekView = (WeekTextView) findViewById(R.id.weekView);
        _weekView.setFirstDayOfWeek(firstDayOfWeek);
        _weekView.setDayClickAction(dayClickAction);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(WeekUIModel object) {
        _weekView.bindData(object);
    }

}
