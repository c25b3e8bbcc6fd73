/*
 * Task widget totals read from the web API, with a per-application breakdown that is created up
 * front so it starts non-null.
 */
package drataren.workmates.dashboard.models;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TaskWidgetModel implements Serializable {
    public int pastDueTasksCount;
    public int dueSoonTasksCount;
    public int approvalTasksCount;
    public int incompleteTasksCount;
    public IncompleteTaskByAppModel taskByApplications = new IncompleteTaskByAppModel();
}
