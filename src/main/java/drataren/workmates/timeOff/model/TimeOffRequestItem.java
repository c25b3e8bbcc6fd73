/*
 * Entity for one time-off request, keyed by a private String id that is reached only through getId
 * and setId. It also holds the type, tracking type, dates, per-date entries, status and totals.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;
import java.util.List;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.task.taskList.models.RequestDateEntry;
import drataren.workmates.timeOff.model.constant.TrackingType;

public class TimeOffRequestItem extends EntityBase<String> {
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }

    private String id;

    public String timeOffTypeId;
    public String timeOffTypeName;
    public TrackingType temporalTrackingType;
    public Date startDate;
    public Date endDate;

    public Date createdOn;
    public String description;
    public List<RequestDateEntry> dateEntries;
    public TimeOffStatusType approvalStatus;
    /**
     * The totals are nullable Doubles in hours and in days, so either one may be absent.
     */
    public Double numberOfHours;
    public Double numberOfDays;

    public boolean enableTimeFrameEdit;

}
