/*
 * Generic change set listing the ids of deleted items and the added and updated items.
 */
package drataren.workmates.task.taskList.models;

import java.util.List;

public class TaskChanged<T> {
    public List<String> deleted;
    public List<T> added;
    public List<T> updated;
}
