/*
 * Writes a given Task into the task store's detail slot synchronously. It applies the same state
 * update that SyncTaskDetailAction makes after a network load, so a task already in hand can be
 * stored without a request.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

public class UpdateTaskDetailAction extends ActionBase<TaskStore.State> {
    private final Task _task;

    public UpdateTaskDetailAction(Task task) {
        _task = task;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state) {
        // The task passed to the constructor is applied as is, including a null task.
        state.updateTaskDetail(_task);
    }
}
