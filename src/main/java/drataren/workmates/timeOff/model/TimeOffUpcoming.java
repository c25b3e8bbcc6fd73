/*
 * Serializable pairing of a date with the list of TimeOffUpcomingDetail leaves on that date.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TimeOffUpcoming implements Serializable {
    public Date date;
    public List<TimeOffUpcomingDetail> leaves;
}
