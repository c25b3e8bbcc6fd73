/*
 * Paged task result that also carries a change set, the last update time and a reset flag.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.workmates.shared.model.PagingResult;

public class TaskResult<T> extends PagingResult<T> {
    public TaskChanged<T> changes;
    public Date lastUpdatedOn;
    public boolean shouldReset;
}
