package drataren.workmates.task.taskList.models.constants;

/**
 * Unit and repetition mode of a task reminder.
 */
public enum NotificationType {
    MONTH,
    WEEK,
    DAY
}
