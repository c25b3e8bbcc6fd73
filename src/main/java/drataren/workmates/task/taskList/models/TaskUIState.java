/*
 * Snapshot passed to the list UI: status, row models, whether more items remain, and the active
 * filter.
 */
package drataren.workmates.task.taskList.models;

import java.util.List;

public class TaskUIState {
    public String taskStatus;
    public List<TaskUIModel> taskUIModels;
    public boolean itemsLeft;
    public FilterValue filterValue;
}
