/*
 * Serializable holiday record holding an id, a name, a description, and a start and end Date.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

public class LeaveHolidayModel implements Serializable {
    public String id;
    public String name;
    public String description;

    public Date startDate;
    public Date endDate;
}
