/*
 * Holds the task list's search and filter criteria. SyncTaskListAction uses isFilter to choose
 * between the search cache and the per-status main cache.
 */
package drataren.workmates.task.taskList.models;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

public class FilterValue {
    public String searchText;
    public String taskStatus;
    public boolean isMyTask;

    public boolean isDueSoon;
    public boolean isPastDue;
    public boolean isApproval;

    public ImmutableSet<ApplicationType> appTypes;

    /**
     * The constructor does not set isPastDue or isApproval, so both start false.
     */
    public FilterValue(String searchText, String taskStatus, boolean isDueSoon, boolean isMyTask, ImmutableSet<ApplicationType> appTypes) {
        this.searchText = searchText;
        this.taskStatus = taskStatus;
        this.isDueSoon = isDueSoon;
        this.isMyTask = isMyTask;
        this.appTypes = appTypes;
    }

    /**
     * True when any criterion is set, including search text. Example: searchText "a" with all
     * flags false and no app types gives true here, while hasFilterTask gives false.
     */
    public boolean isFilter() {
        return !StringHelper.isEmpty(searchText) || isMyTask || isDueSoon || isPastDue || isApproval || (appTypes != null && appTypes.size() > 0);
    }

    /**
     * Makes the same checks as isFilter but ignores search text, so typing alone does not count.
     */
    public boolean hasFilterTask() {
        return isMyTask || isDueSoon || isPastDue || isApproval || (appTypes != null && appTypes.size() > 0);
    }
}
