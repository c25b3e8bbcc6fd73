/*
 * Synchronous action that stores a given Task as the detail of a time-off request. It calls the
 * same updateTimeOffDetail(id, task) state method that SyncTimeOffDetailAction uses, but without
 * any network request. Both values are passed through unchecked, so a null task still reaches the
 * state method.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

public class UpdateTimeOffDetailAction extends ActionBase<TaskStore.State>
{
    //region Public constructor
    public UpdateTimeOffDetailAction(String requestId, Task task)
    {
        _task = task;
        _timeOffId = requestId;
    }

    //endregion

    //region Base override methods

    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state)
    {
        state.updateTimeOffDetail(_timeOffId, _task);
    }

    //endregion


    //region Private properties

    private final Task _task;
    private final String _timeOffId;

    //endregion
}
