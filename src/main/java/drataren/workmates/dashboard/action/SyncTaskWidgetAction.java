/*
 * Fetches the task widget counts from the web API and writes them into TaskWidgetStore.
 * backgroundExecutor maps the HTTP result to a deserialized TaskWidgetModel, or to null when the
 * request fails, and applyChangeOnBackground puts a non-null result into the store state, which
 * re-emits it to TaskWidgetDataView.
 */
package drataren.workmates.dashboard.action;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.dashboard.models.TaskWidgetModel;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncTaskWidgetAction extends AsyncActionBase<TaskWidgetStore.State, TaskWidgetModel> {

    @Override
    protected StoreBase<TaskWidgetStore.State> getStore() {
        return StoreFactory.get(TaskWidgetStore.class);
    }

    @Override
    protected Observable<TaskWidgetModel> backgroundExecutor() {
        return NetworkHelper.rx_2.get(WebApiUrl.getTaskWidgetUrl()).map(result -> {
            // A failed request yields null, and applyChangeOnBackground skips null, so the widget
            // already in the store stays unchanged.
            if (!result.isSuccess()) {
                return null;
            }
            TaskWidgetModel model = new TaskWidgetModel();
            return JsonHelper.deSerialize(TaskWidgetModel.class, result.data, model);
        });
    }

    @Override
    protected void applyChangeOnBackground(TaskWidgetStore.State state, TaskWidgetModel result) {
        if (result != null) {
            state.updateTaskWidget(result);
        }

    }
}
