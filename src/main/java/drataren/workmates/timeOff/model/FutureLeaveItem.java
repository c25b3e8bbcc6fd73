package drataren.workmates.timeOff.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

/**
 * One of my future leaves; sortOrder is the position in the response, set by SyncFutureLeaveAction.
 */
public class FutureLeaveItem extends EntityBase<String> {
    public String id;
    public String type;
    public Date startDate;
    public Date endDate;
    public Double numberOfDays;
    public Double numberOfHours;
    public TimeOffStatusType approvalStatus;
    public int sortOrder;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
