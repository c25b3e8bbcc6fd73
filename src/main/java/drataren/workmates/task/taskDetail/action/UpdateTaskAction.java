/*
 * Synchronous action that writes an already-loaded Task into the TaskStore through
 * updateTaskDetail. This is the same state update that ChangeTaskStatusAction makes after a
 * successful call. A null task leaves the state unchanged.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

public class UpdateTaskAction extends ActionBase<TaskStore.State>
{
    public UpdateTaskAction(Task task)
    {
        _task = task;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state)
    {
        if (_task != null)
            state.updateTaskDetail(_task);
    }

    private final Task _task;
}
