/*
 * Mutable, serializable per-date entry for creating a leave. update copies the fields of a
 * LeaveEntryModel into it, and the localTmp getters read the nullable working copies with 0 as the
 * fallback.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

public class CreateEntryModel implements Serializable {
    public Date date;
    public double workingHours;
    public double selectedEndHour;
    public double selectedStartHour;
    public double selectedNumberOfDays;

    public boolean hasOverlappingHours;
    public double overlappingNumberOfHours;
    public double overlappingNumberOfDays;

    public boolean isWorkingDay;
    /**
     * These are nullable working copies of the selected hours and day count. update seeds them
     * from the selected values, and update never sets localTmpName.
     */
    public Double localTmpEndHour;
    public Double localTmpStartHour;
    public Double localTmpNumberOfDays;
    public String localTmpName;

    public void update(LeaveEntryModel e) {
        // A null source leaves every field unchanged.
        if (e == null) {
            return;
        }
        date = e.date;
        isWorkingDay = e.isWorkingDay;
        this.selectedEndHour = e.selectedEndHour;
        this.selectedStartHour = e.selectedStartHour;
        this.selectedNumberOfDays = e.selectedNumberOfDays;
        this.workingHours = e.workingHours;
        this.localTmpEndHour = e.selectedEndHour;
        this.localTmpStartHour = e.selectedStartHour;
        this.hasOverlappingHours = e.hasOverlappingHours;
        this.localTmpNumberOfDays = e.selectedNumberOfDays;
        this.overlappingNumberOfDays = e.overlappingNumberOfDays;
        this.overlappingNumberOfHours = e.overlappingNumberOfHours;


    }

    public CreateEntryModel() {

    }

    /**
     * Returns 0 when no value is held, for example on an instance from the no-arg constructor
     * before update has run.
     */
    public double getLocalTmpEndHour() {
        return localTmpEndHour != null ? localTmpEndHour : 0;
    }

    public double getLocalTmpStartHour() {
        return localTmpStartHour != null ? localTmpStartHour : 0;
    }

    public double getLocalTmpNumberOfDays() {
        return localTmpNumberOfDays != null ? localTmpNumberOfDays : 0;
    }
}
