/*
 * One calendar day of an event, shown as a UI row. CalendarUISource fills in the row's position
 * within the event's span and its first-day and last-day flags.
 */
package drataren.workmates.calendar.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class CalendarEventUIModel extends DetectableChangeEntity
{
    public final Date date;
    public final CalendarEvent event;
    public int totalDays;
    public int day;
    public boolean isFirstDay;
    public boolean isLastDay;

    public CalendarEventUIModel(Date date, CalendarEvent event)
    {
        this.date = date;
        this.event = event;
    }

    /**
     * The key combines the event id with the day formatted for the calendar, so rows for the same
     * event on the same calendar day hash alike whatever the time of day.
     */
    @Override
    public int hashCode()
    {
        final String key = String.format("%s_%s", event.getId(), DateTimeHelper.formatDateForCalendar(date));
        return key.hashCode();
    }

    /**
     * Two rows are equal when their events are equal and both dates format to the same calendar
     * day; a null argument or one that is not a model gives false.
     */
    @Override
    public boolean equals(Object obj)
    {
        final CalendarEventUIModel model = obj instanceof CalendarEventUIModel ? (CalendarEventUIModel) obj : null;
        return (model != null) && event.equals(model.event)
                && StringHelper.equals(DateTimeHelper.formatDateForCalendar(date), DateTimeHelper.formatDateForCalendar(model.date));
    }
}
