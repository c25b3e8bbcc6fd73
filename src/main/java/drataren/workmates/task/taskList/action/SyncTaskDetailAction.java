/*
 * Loads one task's detail by id and writes it into the task store. The raw response is mapped by
 * hand so that failures can be classified. A successful body is parsed into a Task, while a failed
 * status only sets errorType, which callers read through getErrorType.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncTaskDetailAction extends AsyncActionBase<TaskStore.State, Task> {
    protected final String taskId;
    /**
     * Transient, so serialization skips it. It is set only when a response is not successful, and
     * it stays null after a success or an unmapped status code.
     */
    protected transient SyncTaskErrorType errorType;

    public SyncTaskDetailAction(String taskId) {
        this.taskId = taskId;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<Task> backgroundExecutor() {
        // The map yields null both for a null result and for any failed response, so the value
        // applied to the store can be null.
        return NetworkHelper.rx_2.get(WebApiUrl.getTaskDetailUrl(taskId)).map(result -> {
            if (result == null) {
                return null;
            }
            Task task = null;
            if (result.isSuccess()) {
                task = JsonHelper.deSerializeUTC(Task.class, result.data, null);
            } else {
                // Status codes map as follows: 403 gives VIEW_TASK, 400 gives NOT_EXIST, and 404
                // gives NOT_FOUND. Any other failing code, such as 500, leaves errorType null.
                errorType = result.responseCode == 403 ? SyncTaskErrorType.VIEW_TASK : result.responseCode == 400 ? SyncTaskErrorType.NOT_EXIST : result.responseCode == 404 ? SyncTaskErrorType.NOT_FOUND : null;
            }
            return task;
        });
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task task) {
        state.updateTaskDetail(task);
    }

    public String getTaskId() {
        return taskId;
    }

    public SyncTaskErrorType getErrorType() {
        return errorType;
    }
}
