/*
 * Row model for a task list. It wraps a Task with an optional status label and flags that
 * TaskHelper computes once at construction. It also copies the task's lastChanged into the
 * inherited change-detection field.
 */
package drataren.workmates.task.taskList.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.task.business.TaskHelper;

public class TaskUIModel extends DetectableChangeEntity {
    public final Task task;
    public final String status;

    public final boolean isHidden;
    public final boolean isPastDue;
    public final boolean isDueSoon;

    public TaskUIModel(Task task) {
        this(task, null);
    }

    public TaskUIModel(Task task, String status) {
        this.task = task;
        this.status = status;
        this.lastChanged = task.lastChanged;

        this.isHidden = TaskHelper.isHidden(task);
        this.isPastDue = TaskHelper.isPastDue(task);
        this.isDueSoon = TaskHelper.isDueSoon(task);
    }

    /**
     * Hash and equality delegate to the task, so the status and flags take no part in identity.
     */
    @Override
    public int hashCode() {
        return task.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        TaskUIModel instance = object instanceof TaskUIModel ? (TaskUIModel) object : null;
        return instance != null && task.equals(instance.task);
    }
}
