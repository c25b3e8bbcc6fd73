/*
 * Cache of tasks matching the current filter or search, with the status it was loaded for and a
 * last sync date. The sets are immutable, so each change assigns the returned set back to the
 * field.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;

public class SearchCache {
    protected ImmutableSet<Task> tasks;
    protected String taskStatus;

    /**
     * Transient, so serialization skips it. SyncTaskListAction reads it for change-only loads when
     * a filter is active.
     */
    public transient Date lastSyncDate;

    public SearchCache() {
        tasks = new ImmutableSet<>(new Task[0]);
    }

    public ImmutableSet<Task> getTasks() {
        return tasks;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    /**
     * The immutable set returns a new set, and without the assignment the change would be lost.
     */
    public void addOrUpdate(Task entity) {
        tasks = tasks.addOrUpdate(entity);
    }

    public void remove(Task entity) {
        tasks = tasks.remove(entity);
    }

    /**
     * Replaces all three values together, so tasks, date and status stay consistent with one
     * another.
     */
    public void resetData(ImmutableSet<Task> tasks, Date lastSyncDate, String taskStatus) {
        this.tasks = tasks;
        this.lastSyncDate = lastSyncDate;
        this.taskStatus = taskStatus;
    }

    /**
     * Linear scan comparing ids with StringHelper.equals; returns null when no task matches.
     */
    public Task getTaskById(String id) {
        for (Task entity : tasks) {
            if (StringHelper.equals(id, entity.getId())) {
                return entity;
            }
        }
        return null;
    }
}
