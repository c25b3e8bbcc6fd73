/*
 * Copies the leave-related fields of a calendar event into a new CalendarLeaveEvent.
 */
package drataren.workmates.calendar.business;

import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.CalendarLeaveEvent;

public class CalendarHelper {

    public static CalendarLeaveEvent createLeaveEvent(CalendarEvent calendarEvent){

        CalendarLeaveEvent createdLeaveEvent = new CalendarLeaveEvent(calendarEvent.status);
        // When the source has no id, getId generates one and stores it on the source, so the
        // source event and the copy share that new id.
        createdLeaveEvent.setId(calendarEvent.getId());
        createdLeaveEvent.postId = calendarEvent.postId;
        createdLeaveEvent.authorId = calendarEvent.authorId;
        // The Date objects are shared rather than copied, unlike in CalendarLeaveEvent.cloneEvent.
        createdLeaveEvent.leavingOn = calendarEvent.leavingOn;
        createdLeaveEvent.returningOn = calendarEvent.returningOn;

        createdLeaveEvent.isActivated = calendarEvent.isActivated;

        return createdLeaveEvent;
    }
}
