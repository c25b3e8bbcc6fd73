/*
 * Start and end of a company event; CalendarUISource converts both from UTC to local time.
 */
package drataren.workmates.calendar.models;

import java.util.Date;

public class EventDateRange {
    public Date from;
    public Date to;
}
