/*
 * Serializable details of a leave request attached to a task: the date range, the daily entries
 * and balances given in both hours and days.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.timeOff.model.constant.TrackingType;

public class RequestDetail implements Serializable {
    public String id;
    public Date startDate;
    public Date endDate;
    public String description;
    public List<RequestDateEntry> dateEntries;
    public String timeOffTypeName;
    /**
     * RequestDetailUIModel resolves this id through the people map to fill relatedPeople.
     */
    public String employeeId;

    public Double availableHours;
    public Double availableDays;
    public Double pendingHours;
    public Double pendingDays;
    public Double usedHours;
    public Double usedDays;
    public Double totalDurationInHours;
    public Double totalDurationInDays;

    /**
     * These values are nullable Doubles, so a missing figure stays null rather than zero.
     */
    public boolean enableTimeFrameEdit;
    public TrackingType temporalTrackingType;
    public Double approvedForFutureUseHours;
    public Double approvedForFutureUseDays;
}
