/*
 * Loads the list of application types that tasks can belong to and stores it in
 * TaskApplicationStore. The async base first runs the request, then applies the parsed list to
 * that store's state on a background thread.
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
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.store.TaskApplicationStore;

import rx.Observable;

public class SyncTaskApplicationAction extends AsyncActionBase<TaskApplicationStore.State, List<ApplicationType>> {
    @Override
    protected StoreBase<TaskApplicationStore.State> getStore() {
        return StoreFactory.get(TaskApplicationStore.class);
    }

    @Override
    protected Observable<List<ApplicationType>> backgroundExecutor() {
        // A TypeToken subclass keeps the element type List<ApplicationType>, so parsing yields
        // typed values rather than raw maps.
        Type type = new TypeToken<List<ApplicationType>>() {
        }.getType();
        // Unlike the mandatory task sync, this call omits the leading boolean argument and uses
        // the helper's three-argument overload.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getTaskApplicationUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(TaskApplicationStore.State state, List<ApplicationType> applications) {
        state.updateApplications(applications);
    }
}
