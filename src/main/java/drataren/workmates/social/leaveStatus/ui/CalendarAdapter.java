/*
 * Feeds a list of CalendarMonthModel items into scrolling rows, each inflated from
 * calendar_item_view and holding one CalendarMonth view. The adapter keeps the day-click delegate
 * it is given at construction. Each holder hands that delegate to its CalendarMonth once, when
 * initialized. On every bind, the holder passes the model at its position, so the recycled month
 * view redraws for that month.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ListAdapter;
import drataren.workmates.shared.model.ListAdapterBase;
import drataren.workmates.shared.model.ListItemViewHolder;
import drataren.workmates.social.models.CalendarMonthModel;
import drataren.workmates.social.models.DayModel;

public class CalendarAdapter extends ListAdapter<CalendarMonthModel, CalendarAdapter.CalendarItemViewHolder> {
    private Delegate<DayModel> _onDayClick;


    public CalendarAdapter(final Context context, Delegate<DayModel> onDayClick) {
        super(context);
        this._onDayClick = onDayClick;
    }

    @Override
    protected CalendarItemViewHolder onCreateViewHolder(int viewType, ViewGroup viewGroup) {
        return new CalendarItemViewHolder(this, viewGroup, R.layout.calendar_item_view);
    }

    /**
     * Declared as an inner, non-static class so onInitialize can read the enclosing adapter's
     * _onDayClick.
     */
    public class CalendarItemViewHolder extends ListItemViewHolder<CalendarMonthModel> {
        private CalendarMonth _calendarMonth;
        public CalendarItemViewHolder(ListAdapterBase<CalendarMonthModel> adapter, ViewGroup viewGroup, int layoutId) {
            super(adapter, viewGroup, layoutId);
        }

        @Override
        protected void onInitialize() {
            _calendarMonth = (CalendarMonth) _findViewById(R.id.monthItem);
            _calendarMonth.setOnDayClick(_onDayClick);
        }

        @Override
        public void bindData(int position) {
             // Bound on every recycle; CalendarMonth.bindData itself clears the previous month's
             // ranges before drawing the new ones.
             _calendarMonth.bindData(_adapter.getItem(position));
        }
    }
}
