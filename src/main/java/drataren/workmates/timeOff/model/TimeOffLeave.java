/*
 * Serializable container of a today list and an upcoming list, both starting empty rather than
 * null.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeOffLeave implements Serializable {
    public List<TimeOffToday> today = new ArrayList<>();
    public List<TimeOffUpcoming> upcoming = new ArrayList<>();
}
