/*
 * Loads one page of tasks for the task list. backgroundExecutor reads the current store model to
 * choose a sync date and page index, writes them into the shared SyncTaskListParam, and sends the
 * request. applyChangeOnBackground clears the loading flag, merges the result using those same
 * params and, except on load-more, refreshes the incomplete task count. onError also clears the
 * flag, so the flag does not stay set after a failure.
 */
package drataren.workmates.task.taskList.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kotlin.home.action.SyncIncompleteTaskCountAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.models.SearchCache;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskData;
import drataren.workmates.task.taskList.models.TaskResult;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class SyncTaskListAction extends ReadyStateAsyncActionBase<TaskStore.State, TaskStore.Model, TaskResult<Task>> {
    /**
     * This object is changed in place by backgroundExecutor (lastSyncDate, loadType, pageIndex),
     * so the caller's instance changes too and updateTaskState sees the adjusted values.
     */
    protected final SyncTaskListParam syncParams;

    public SyncTaskListAction(SyncTaskListParam syncParams) {
        this.syncParams = syncParams;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, TaskResult<Task> response) {
        // The loading flag is cleared before the state update, on every successful response.
        new UpdateLoadingAction(false).start();
        state.updateTaskState(response, syncParams);
        if (syncParams.loadType != LoadType.LoadMore) {
            new SyncIncompleteTaskCountAction().start();
        }
    }

    protected Observable<TaskResult<Task>> processSyncTask(SyncTaskListParam syncParams) {
        String url = WebApiUrl.getTaskUrl(syncParams);
        Type type = new TypeToken<TaskResult<Task>>() {
        }.getType();
        // An empty TaskResult instance is passed as the last argument, where the other sync
        // actions pass null.
        return NetworkHelper.rx_2.get(true, type, url, new TaskResult());
    }

    @Override
    protected Observable<TaskResult<Task>> backgroundExecutor(TaskStore.Model model) {
        // Load-more requests leave the store's loading flag untouched. Other load types set it
        // here, and it is cleared in applyChangeOnBackground or onError.
        if (syncParams.loadType != LoadType.LoadMore) {
            new UpdateLoadingAction(true).start();
        }
        int pageSize = syncParams.pageSize;
        boolean isFilter = syncParams.filterValue.isFilter();

        // The minimum of 1 keeps the page-index division below from dividing by zero.
        if (pageSize < 1) {
            pageSize = 1;
        }

        // The date is cleared on every run, so a date left from an earlier run is never sent with
        // a Latest or LoadMore request.
        syncParams.lastSyncDate = null;
        // For a change-only load, the last sync date comes from the search cache when a filter is
        // active, otherwise from the cached data for the task status.
        if (syncParams.loadType == LoadType.LoadChange) {
            if (isFilter) {
                SearchCache searchCache = model.getSearchCache();
                syncParams.lastSyncDate = searchCache != null ? searchCache.lastSyncDate : null;
            } else {
                TaskData taskData = model.getTaskData(syncParams.filterValue.taskStatus);
                syncParams.lastSyncDate = taskData != null ? taskData.lastSyncDate : null;
            }
            // With no earlier sync date, a change-only load becomes Latest, which also forces
            // pageIndex to 0 below.
            if (syncParams.lastSyncDate == null) {
                syncParams.loadType = LoadType.Latest;
            }
        }
        ImmutableSet<Task> tasksCache = isFilter ? model.getSearchCacheTask() : model.getMainCacheTask(syncParams.filterValue.taskStatus);
        // Example: a LoadMore with 45 cached tasks and pageSize 20 gives 45 / 20 = 2 by integer
        // division. Latest always gives 0, and so does a null cache.
        syncParams.pageIndex = (syncParams.loadType != LoadType.Latest ? tasksCache != null ? tasksCache.size() : 0 : 0) / pageSize;
        return processSyncTask(syncParams);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable ex, int retryCount) {
        new UpdateLoadingAction(false).start();
        return super.onError(ex, retryCount);
    }
}
