/*
 * Asynchronous action that loads one time-off request as a Task and saves it in the TaskStore
 * under the request id. backgroundExecutor issues a GET typed to Task for that id's detail URL.
 * applyChangeOnBackground passes the id and the result to updateTimeOffDetail.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncTimeOffDetailAction extends AsyncActionBase<TaskStore.State , Task>
{
    //region Public constructor
    public SyncTimeOffDetailAction(final String requestId)
    {
        _timeOffId = requestId;
    }

    //endregion

    //region Base override methods

    @Override
    protected Observable<Task> backgroundExecutor()
    {
        return NetworkHelper.rx_2.get(true, Task.class,
                WebApiUrl.getTimeOffRequestDetailUrl(_timeOffId), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, Task detail)
    {
        // The detail is forwarded without a null check, so the state method receives whatever the
        // GET produced.
        state.updateTimeOffDetail(_timeOffId, detail);
    }

    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    //endregion

    //region Private properties

    private final String _timeOffId;

    //endregion

}
