/*
 * Asynchronous action that fetches a task cookie and stores it in the TaskStore together with the
 * URL the caller passed in. The URL is not the request target; the POST always goes to
 * WebApiUrl.getCookieUrl() with a null body. It is only carried into the TaskCookieResult
 * alongside the response body. A failed response maps to null, and applyChangeOnBackground skips
 * null, so the state changes only on success.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskDetail.models.TaskCookieResult;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.functions.Func1;

public class GetTaskCookieAction extends AsyncActionBase<TaskStore.State, TaskCookieResult> {

    protected final String url;

    public GetTaskCookieAction(String url) {
        this.url = url;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<TaskCookieResult> backgroundExecutor() {
        return NetworkHelper.rx_2.post(WebApiUrl.getCookieUrl(), null)
                .map(new Func1<HttpResult<String>, TaskCookieResult>() {
                    @Override
                    public TaskCookieResult call(HttpResult<String> data) {
                        return data.isSuccess() ? new TaskCookieResult(url, data.data) : null;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, TaskCookieResult item) {
        if (item != null)
            state.updateTaskCookie(item);
    }
}
