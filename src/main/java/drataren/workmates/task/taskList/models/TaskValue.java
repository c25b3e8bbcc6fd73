/*
 * Pairs a task status with two flags telling whether data exists for it in the normal list and in
 * the search results.
 */
package drataren.workmates.task.taskList.models;

import drataren.workmates.task.taskList.models.constants.TaskStatus;

public class TaskValue {
    public TaskStatus taskStatus;
    public boolean hasData;
    public boolean hasDataSearch;

    public TaskValue(TaskStatus taskStatus, boolean hasData, boolean hasDataSearch) {
        this.taskStatus = taskStatus;
        this.hasData = hasData;
        this.hasDataSearch = hasDataSearch;
    }
}
