package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

/**
 * A recruiting job from the job list; equality is by id through EntityBase.
 */
public class Job extends EntityBase<String> {
    public String id;
    public String jobTitle;
    public String jobStatusId;
    public String jobStatus;
    public Date createdOn;
    public int sortIndex;
    public String hiringLeadId;
    public HiringModel hiringManagerGroup;
    public JobApplicantModel applicants;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
