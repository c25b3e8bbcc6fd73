/*
 * Leave period of one author, holding an id, status and date range. cloneEvent copies the range
 * into new Date objects, and rangeEqual compares two ranges.
 */
package drataren.workmates.calendar.models;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarLeaveEvent extends EntityBase<String> {
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String authorId;

    public LeaveStatusType status;
    public Date leavingOn;
    public Date returningOn;
    public boolean isActivated;

    public String postId;
    private String id;

    public CalendarLeaveEvent(LeaveStatusType type){
        status = type;
    }

    public CalendarLeaveEvent(){ }

    /**
     * Copies the id, status and author and makes fresh Date objects for both ends, so changing a
     * clone's dates leaves this event intact. postId and isActivated are not copied and keep their
     * defaults.
     */
    public CalendarLeaveEvent cloneEvent(){
        CalendarLeaveEvent createdEvent = new CalendarLeaveEvent(this.status);
        createdEvent.id = this.id;
        createdEvent.authorId = this.authorId;
        createdEvent.leavingOn =  this.leavingOn == null ? null : new Date(this.leavingOn.getTime());
        createdEvent.returningOn =  this.returningOn == null ? null : new Date(this.returningOn.getTime());

        return createdEvent;
    }
    /**
     * True when neither event has any date set, or when both ends are set here and equal the
     * other's. A half-set range, such as leavingOn set and returningOn null on both events, gives
     * false, as does a null argument.
     */
    public boolean rangeEqual(CalendarLeaveEvent event) {
        return event != null && (this.leavingOn == null && event.leavingOn == null &&
                this.returningOn == null && event.returningOn == null) ||
                (event != null && this.leavingOn != null && this.leavingOn.equals(event.leavingOn) &&
                this.returningOn != null && this.returningOn.equals(event.returningOn));
    }

    /**
     * A range counts as empty only when neither end is set.
     */
    public boolean isEmpty() {
        return this.leavingOn == null && this.returningOn == null;
    }
}
