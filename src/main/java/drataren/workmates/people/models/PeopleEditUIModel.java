/*
 * Holds the state of a profile edit screen. It keeps two UpdatedPeople copies, each made from the
 * same People by a separate PeopleHelper.cloneUpdated call: one to edit and one to compare
 * against. The employee detail is left null until assigned.
 */
package drataren.workmates.people.models;

import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.people.business.PeopleHelper;

public class PeopleEditUIModel {
    public UpdatedPeople people;
    public UpdatedPeople originalPeople;
    public EmployeeDetail detail;

    public PeopleEditUIModel(People people){
        this.people = PeopleHelper.cloneUpdated(people);
        this.originalPeople = PeopleHelper.cloneUpdated(people);
    }

    /**
     * Writes the social links into both copies, so these two fields never differ between the
     * edited and original person.
     */
    public void updateSocialNetwork(String facebook, String instagram){
        people.facebookUrl = facebook;
        people.instagramUrl = instagram;
        originalPeople.facebookUrl = facebook;
        originalPeople.instagramUrl = instagram;
    }
}
