/*
 * Operations a leave date-range picker offers: adding, removing and editing scheduled leave
 * ranges, setting the current leave and the click-selection seed, clearing, scrolling to the
 * current leave, and setting the status colour.
 */
package drataren.workmates.social.leaveStatus.ui;

import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.social.models.constants.LeaveStatusType;

public interface IDateRangePicker {
    void setScheduledLeave(Iterable<CalendarLeaveEvent> scheduledLeaveEvents);
    void setCurrentLeave(CalendarLeaveEvent event);
    void removeScheduledLeave(CalendarLeaveEvent event);
    void removeScheduledLeave(Iterable<CalendarLeaveEvent> events);
    void editScheduledLeave(CalendarLeaveEvent event);

    void resetCallBackModel(CalendarLeaveEvent defaultValue);

    void reset();

    void scrollToCurrentSelectedDates();
    public  void init(LeaveStatusType status);
}
