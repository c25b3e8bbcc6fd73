/*
 * Holds one applicant's name, contact, job, status and time values as public fields; getId and
 * setId route EntityBase's id through the public id field.
 */
package drataren.workmates.recruit.model;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

/**
 * An applicant from the applicant list; equality is by id through EntityBase.
 */
public class Applicant extends EntityBase<String> {
    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String jobTitle;
    public String jobLocation;
    public String statusId;
    public Date createdOn;
    public Date updatedOn;
    public int sortIndex;

    @Override
    public String getId() {
        // The same field callers may also set directly, so both paths agree.
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
