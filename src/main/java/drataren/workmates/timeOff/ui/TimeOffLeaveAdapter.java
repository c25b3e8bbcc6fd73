/*
 * Turns the flat list of WeekUIModel rows into a calendar list. Rows flagged as titles become
 * month headers, and the rest become week rows whose day taps go to the shared click action.
 * Headers get the current year after the normal bind, so they can show the year only for other
 * years.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.functions.Action1;

public class TimeOffLeaveAdapter extends DetectChangesRecyclerAdapter<WeekUIModel, RecyclerViewHolder<WeekUIModel>> {
    private final Action1<Date> _clickAction;
    private final int _currentYear, _firstDayOfWeek;

    public TimeOffLeaveAdapter(Action1<Date> clickAction, int currentYear, int firstDayOfWeek) {
        _clickAction = clickAction;
        _currentYear = currentYear;
        _firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public RecyclerViewHolder<WeekUIModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType for title rows; any other value is a week row.
        if (viewType == 0) {
            return new TimeOffLeaveHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.time_off_leave_header_item_view, parent, false));
        } else {
            return new TimeOffLeaveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.time_off_leave_item_view, parent, false), _clickAction, _firstDayOfWeek);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder<WeekUIModel> viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        if (viewHolder instanceof TimeOffLeaveHeaderViewHolder) {
            ((TimeOffLeaveHeaderViewHolder) viewHolder).bindTitle(_currentYear);
        }
    }

    @Override
    public int getItemViewType(int position) {
        WeekUIModel model = getItem(position);
        return model.isTitle ? 0 : 1;
    }

    @Override
    protected int onSort(WeekUIModel o1, WeekUIModel o2) {
        // Every pair compares equal, so sorting imposes no order of its own on the rows.
        return 0;
    }

    @Override
    protected boolean enableDiff() {
        return false;
    }
}
