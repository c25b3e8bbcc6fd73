/*
 * Asynchronous action that sets a task's status on the server and updates the TaskStore with the
 * returned task. Analytics are sent when the action is constructed. backgroundExecutor posts the
 * new status and maps the response to a Task, or to null when the request fails. On failure it
 * records the error, the response code and a redirect URL. applyChangeOnBackground then changes
 * the state only on success. Callers inspect the outcome afterwards through hasError,
 * hasPermission, isCompleteOnWeb, taskNotExist and getRedirectUrl.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class ChangeTaskStatusAction extends AsyncActionBase<TaskStore.State, Task> {
    protected final String taskId;
    protected final TaskStatus taskStatus;
    /**
     * These three fields are written only by the failure branch of backgroundExecutor. On success,
     * responseCode stays 0, so hasPermission returns true and the other code checks return false.
     */
    protected transient boolean hasError;
    protected transient int responseCode;
    protected transient String redirectUrl;

    public ChangeTaskStatusAction(String taskId, String title, String tenantId, TaskStatus taskStatus) {
        this.taskId = taskId;
        this.taskStatus = taskStatus;
        // Analytics fire when the object is created, whether or not the server call later
        // succeeds. Only COMPLETED and CANCELED log an event.
        if (this.taskStatus == TaskStatus.COMPLETED) {
            new AnalyticAction(AnalyticType.Task,
                    LocalizeUtil.localize.completeTask(title, tenantId)).start();
        } else if (this.taskStatus == TaskStatus.CANCELED) {
            new AnalyticAction(AnalyticType.Task,
                    LocalizeUtil.localize.cancelTask()).start();
        }
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<Task> backgroundExecutor() {
        return NetworkHelper.rx_2.post(WebApiUrl.getTaskDetailUrl(taskId),
                JsonHelper.getJsonString("taskStatus", taskStatus.toString())).map(data -> {
                if (data.isSuccess()) {
                    return JsonHelper.deSerialize(Task.class, data.data, null);
                }
                else {
                    hasError = true;
                    responseCode = data.responseCode;
                    // The redirect target is taken from the failure payload's redirectUri value.
                    redirectUrl = JsonHelper.getJsonValue(data.data, "redirectUri");
                    return null;
                }
            });
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task task) {
        // The task is written and the rating updated only when the call succeeded and the response
        // was not a 451.
        if (!hasError && !isCompleteOnWeb()) {
            state.updateTaskDetail(task);
            RatingHelper.INSTANCE.updateRating();
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Only a 403 response counts as lacking permission.
     */
    public boolean hasPermission() {
        return responseCode != 403;
    }

    public boolean isCompleteOnWeb() {
        return responseCode == 451;
    }

    public boolean taskNotExist() {
        // Both 400 and 404 are reported as a missing task.
        return responseCode == 400 || responseCode == 404;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
