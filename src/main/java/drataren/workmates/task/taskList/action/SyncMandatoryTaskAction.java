/*
 * Fetches the mandatory task list and writes it into the task store. The async base runs
 * backgroundExecutor for the request, then passes the parsed list to applyChangeOnBackground,
 * which updates the state of the store returned by getStore.
 */
package drataren.workmates.task.taskList.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncMandatoryTaskAction extends AsyncActionBase<TaskStore.State, List<Task>> {
    @Override
    protected Observable<List<Task>> backgroundExecutor() {
        // The empty anonymous TypeToken subclass keeps the generic List<Task> type, which a class
        // literal would erase, so elements parse as Task.
        Type type = new TypeToken<List<Task>>() {
        }.getType();
        return NetworkHelper.rx_2.get(true, type, WebApiUrl.getMandatoryTaskUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, List<Task> tasks) {
        // The store state decides how the received list replaces or merges its mandatory tasks.
        state.updateMandatoryTask(tasks);
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

}
