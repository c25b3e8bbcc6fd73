/*
 * Supplies ordering and header grouping for a list of calendar event rows. onSort orders rows by
 * day and then by event kind. The two header ids group the sorted rows by month and by day, so a
 * DoubleHeaderAdapter can draw a month header and a day sub-header. Both header binders pass the
 * position and the whole displayed list to their view holders.
 */
package drataren.workmates.calendar.ui;

import java.util.Calendar;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventSubHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventViewHolder;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.recyclerView.DoubleHeaderAdapter;

public abstract class CalendarEventAdapter extends DetectChangesRecyclerAdapter<CalendarEventUIModel, CalendarEventViewHolder> implements DoubleHeaderAdapter<CalendarEventHeaderViewHolder, CalendarEventSubHeaderViewHolder> {

    @Override
    protected int onSort(CalendarEventUIModel first, CalendarEventUIModel second) {
        int result = DateHelper.INSTANCE.compare(first.date, second.date);

        // Rows are ordered by start time, then by localized title, only when both are company
        // events on the same day.
        if (first.event.eventType == EventType.CompanyEvent && second.event.eventType == EventType.CompanyEvent && result == 0) {
            result = DateHelper.INSTANCE.compare(first.event.eventDateRange.from, second.event.eventDateRange.from);
            if (result == 0) {
                result = LocalizeUtil.compare(first.event.title, second.event.title);
            }
        }

        if (result == 0) {
            // Ranks come from getSortOrder. For example, a birthday (1) against a leave status (3)
            // gives -2, so the birthday comes first.
            result = getSortOrder(first) - getSortOrder(second);
        }

        if (result == 0) {
            // This last tie-breaker compares leavingOn, which matters for two leave entries on the
            // same day.
            result = DateHelper.INSTANCE.compare(first.event.leavingOn, second.event.leavingOn);
        }

        return result;
    }

    @Override
    public long getHeaderId(int i) {
        CalendarEventUIModel item = displayedData.get(i);
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.date);
        // Calendar.MONTH is zero-based, so the text is the month index followed directly by the
        // year digits, and every row in one month shares this id.
        return (String.valueOf(cal.get(Calendar.MONTH)) + String.valueOf(cal.get(Calendar.YEAR))).hashCode();
    }

    @Override
    public long getSubHeaderId(int position) {
        CalendarEventUIModel item = displayedData.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(item.date);
        // All items on one day share this id. For example, 5 March 2024 hashes the text "5-2-2024".
        return (String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "-" + String.valueOf(cal.get(Calendar.MONTH)) + "-" + String.valueOf(cal.get(Calendar.YEAR))).hashCode();
    }

    @Override
    public void onBindHeaderHolder(CalendarEventHeaderViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    public void onBindSubHeaderHolder(CalendarEventSubHeaderViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    /**
     * Ranks are birthday 1, anniversary 2, leave status 3 and any other type 4.
     */
    private int getSortOrder(CalendarEventUIModel uiModel) {
        int sortOrder;
        if (uiModel.event.eventType == EventType.Birthday)
            sortOrder = 1;
        else if (uiModel.event.eventType == EventType.Anniversary)
            sortOrder = 2;
        else if (uiModel.event.eventType == EventType.LeaveStatusEvent)
            sortOrder = 3;
        else
            sortOrder = 4;
        return sortOrder;
    }
}
