/*
 * Wraps a Job for list display with a status text, its creation date, and the People records of
 * its hiring lead and hiring manager group, looked up in a supplied map.
 */
package drataren.workmates.recruit.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;

public class JobUIModel extends DetectableChangeEntity {
    public Date createdOn;
    public final Job job;
    public People leadPeople;
    public List<People> hiringGroup;
    public String jobStatus;

    public JobUIModel(Job job, String jobStatus, Map<String, People> peopleMap) {
        this.job = job;
        this.jobStatus = jobStatus;
        this.createdOn = job.createdOn;

        // With no map, leadPeople and hiringGroup stay null.
        if (peopleMap != null) {
            this.leadPeople = PeopleHelper.getPeople(peopleMap, job.hiringLeadId);
            // hiringGroup stays null unless the job has a group with an id list. When it does, the
            // group follows that list's order and keeps duplicates.
            if (job.hiringManagerGroup != null && job.hiringManagerGroup.employeeIds != null) {
                this.hiringGroup = new ArrayList<>();
                for (String id : job.hiringManagerGroup.employeeIds)
                    hiringGroup.add(PeopleHelper.getPeople(peopleMap, id));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only the wrapped job.
        JobUIModel e = (obj instanceof JobUIModel) ? (JobUIModel) obj : null;
        return e != null && this.job.equals(e.job);
    }

    @Override
    public int hashCode() {
        return this.job.hashCode();
    }
}
