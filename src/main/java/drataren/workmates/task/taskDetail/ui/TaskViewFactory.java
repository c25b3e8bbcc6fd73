/*
 * Maps a task type to its detail view, returning null when the type or status is null or the type
 * has no case. Only the document-request view receives the task id and status.
 */
package drataren.workmates.task.taskDetail.ui;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

public class TaskViewFactory {
    public static TaskDetailView getDetailView(ActivityBase activity, TaskType taskType, String taskId, TaskStatus taskStatus) {
        TaskDetailView taskDetailView = null;
        if (taskType != null && taskStatus != null) {
            switch (taskType) {
                case DOCUMENT_REQUEST:
                    taskDetailView = new TaskDocumentView(activity, taskId, taskStatus);
                    break;
                case PLAIN:
                    taskDetailView = new TaskDetailDocumentView(activity);
                    break;
                case VIDEO:
                    taskDetailView = new TaskDetailVideoView(activity);
                    break;
            }
            // Types without a case leave the view null, so setActivity is skipped for them.
            if (taskDetailView != null) {
                taskDetailView.setActivity(activity);
            }
        }
        return taskDetailView;
    }
}
