/*
 * Serializable per-date leave entry with selected hours, day count, working hours and overlap
 * figures; CreateEntryModel.update copies each of these fields.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

public class LeaveEntryModel implements Serializable {
    public Date date;
    public double workingHours;
    public double selectedEndHour;
    public double selectedStartHour;
    public double selectedNumberOfDays;

    public boolean hasOverlappingHours;
    public double overlappingNumberOfHours;
    public double overlappingNumberOfDays;

    public boolean isWorkingDay;
}
