package drataren.workmates.calendar.models;

import java.util.Date;
import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

/**
 * A leave status from leave-status/{id}: its dates, the post (or its preview) and the people the
 * post mentions.
 */
public class LeaveStatusDetail extends EntityBase<String> {
    private String id;

    public LeaveStatusType status;
    public Date leavingOn;
    public Date returningOn;
    public ApiSocialItem post;
    public ApiSocialItem postPreview;
    public Map<String, People> peopleMap;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
