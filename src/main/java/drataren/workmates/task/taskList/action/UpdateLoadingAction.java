/*
 * Sets the task store's loading flag synchronously. SyncTaskListAction starts it with true before
 * a non-load-more request and with false after a response or error.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.store.TaskStore;

public class UpdateLoadingAction extends ActionBase<TaskStore.State> {
    /**
     * Fixed at construction and applied unchanged to the state.
     */
    private boolean _isLoading;

    public UpdateLoadingAction(boolean isLoading) {
        this._isLoading = isLoading;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state) {
        // Only the loading flag changes; the task data is left as it is.
        state.updateLoading(_isLoading);
    }
}
