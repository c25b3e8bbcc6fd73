/*
 * Three error kinds for task sync, with no fields or behaviour.
 */
package drataren.workmates.task.taskList.models.constants;

public enum SyncTaskErrorType {
    VIEW_TASK, NOT_EXIST, NOT_FOUND
}
