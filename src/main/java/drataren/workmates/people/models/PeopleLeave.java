package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * One leave of an employee; leavingOn and returningOn are dates as "yyyy-MM-dd".
 */
public class PeopleLeave extends EntityBase<String> {
    private String id;
    public String authorId;
    public String leavingOn;
    public String returningOn;
    public LeaveStatusType status;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
