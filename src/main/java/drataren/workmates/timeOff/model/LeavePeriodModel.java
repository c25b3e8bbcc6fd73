/*
 * Serializable leave period for one employee and one type, with a string date range and a list of
 * per-date entries.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.List;

public class LeavePeriodModel implements Serializable {
    public String timeOffTypeId;
    public String startDate;
    public String endDate;
    public String employeeId;
    public List<LeaveEntryModel> dateEntries;

    //transient: not serialized, holds temporary data only.
    public transient List<LeaveHolidayModel> localHolidays;
}
