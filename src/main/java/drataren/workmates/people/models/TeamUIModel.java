package drataren.workmates.people.models;

import java.util.ArrayList;

/**
 * Groups one employee with a manager and a list of direct reports, each as a PeopleUIModel, plus a
 * flag for showing the company network. All four values are fixed at construction and are stored
 * as passed.
 */
public class TeamUIModel {
    public final PeopleUIModel manager;
    public final PeopleUIModel employee;
    public final ArrayList<PeopleUIModel> directReport;
    public final boolean showCompanyNetwork;

    public TeamUIModel(PeopleUIModel manager, PeopleUIModel employee, ArrayList<PeopleUIModel> directReport, boolean showCompanyNetwork) {
        this.manager = manager;
        this.employee = employee;
        this.directReport = directReport;
        this.showCompanyNetwork = showCompanyNetwork;
    }
}
