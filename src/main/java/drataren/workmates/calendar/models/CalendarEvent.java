/*
 * One calendar entry as read from JSON, with fields for every event kind. Which date fields apply
 * depends on eventType: CalendarUISource reads date, leavingOn/returningOn or eventDateRange
 * according to the kind.
 */
package drataren.workmates.calendar.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarEvent extends EntityBase<String> {
    /**
     * Gson fills this id from the JSON key leaveStatusId.
     */
    @SerializedName("leaveStatusId")
    private String eventId;
    public String authorId;

    public LeaveStatusType status;
    public String title;
    public String groupId;

    public EventType eventType;
    public Date date;

    public Date leavingOn;
    public Date returningOn;
    public boolean isActivated;

    public Date startDate;
    public Date birthDate;
    public EventDateRange eventDateRange;

    public String postId;

    /**
     * Assigns a generated unique string when the id is empty and keeps it, so repeated calls
     * return the same id. The method is synchronized so two first calls cannot assign different
     * ids.
     */
    @Override
    public synchronized String getId() {
        if (StringHelper.isEmpty(eventId)) {
            eventId = StringHelper.createUniqueString();
        }

        return eventId;
    }

    @Override
    public synchronized void setId(String Id) {
        eventId = Id;
    }
}
