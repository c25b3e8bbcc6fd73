/*
 * Per-status cache of tasks with the date of its last sync. SyncTaskListAction reads it to decide
 * change-only loads and page indexes.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;

public class TaskData implements Serializable {

    protected ImmutableSet<Task> tasks;
    /**
     * Transient, so serialization skips it and it comes back null after deserialization. A null
     * date makes a change-only load fall back to Latest.
     */
    public transient Date lastSyncDate;

    public TaskData() {
        tasks = new ImmutableSet<>(new Task[0]);
    }

    public ImmutableSet<Task> getTasks() {
        return tasks;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    /**
     * The immutable set returns a new set, so the result must be assigned back here.
     */
    public void addOrUpdate(Task entity) {
        tasks = tasks.addOrUpdate(entity);
    }

    public void remove(Task entity) {
        tasks = tasks.remove(entity);
    }

    /**
     * Replaces the tasks and the sync date together.
     */
    public void resetData(ImmutableSet<Task> tasks, Date lastSyncDate) {
        this.tasks = tasks;
        this.lastSyncDate = lastSyncDate;
    }

    /**
     * Linear scan by id; returns null when not found.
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
