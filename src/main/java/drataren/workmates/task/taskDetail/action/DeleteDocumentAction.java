/*
 * Asynchronous action that deletes one task attachment on the server and then removes it from the
 * TaskStore. The task and attachment ids given to the constructor build the delete URL and also
 * identify what to remove from the state. onError decides whether the base class should pause or
 * complete after an exception.
 */
package drataren.workmates.task.taskDetail.action;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class DeleteDocumentAction extends AsyncActionBase<TaskStore.State
        , HttpResult<String>>
{
    //region Public methods
    public DeleteDocumentAction(String taskId, String attachmentId)
    {
        _taskId = taskId;
        _resourceId = attachmentId;
    }

    //endregion

    //region Override methods
    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<HttpResult<String>> backgroundExecutor()
    {
        return NetworkHelper.rx_2.delete(WebApiUrl.getDeleteAttachmentUrl(_taskId, _resourceId));
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, HttpResult<String> result)
    {
        // The local document stays in place unless the server reported success, so a failed delete
        // never removes the state entry.
        if (result == null || !result.isSuccess())
            return;

        state.removeDocument(_taskId, _resourceId);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTime)
    {
        // Unknown-host, socket-timeout and SSL exceptions return PAUSE rather than COMPLETE. Every
        // other exception, and every retryTime value, gives COMPLETE.
        if (e instanceof java.net.UnknownHostException
                || e instanceof java.net.SocketTimeoutException
                || e instanceof javax.net.ssl.SSLException) {
            return ErrorDecision.PAUSE;
        }

        return ErrorDecision.COMPLETE;
    }
    //endregion

    //region Private properties
    private String _taskId;
    private String _resourceId;

    //endregion
}
