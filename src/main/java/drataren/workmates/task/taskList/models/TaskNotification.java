/*
 * Serializable reminder setting for a task: an amount with a NotificationType unit, plus an
 * optional repeat with its own mode.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;

import drataren.workmates.task.taskList.models.constants.NotificationType;

public class TaskNotification implements Serializable {
    public String id;
    public int numberOfUnits;
    public NotificationType unit;
    public boolean repeat;
    public NotificationType repetitionMode;

    public TaskNotification(){

    }
}
