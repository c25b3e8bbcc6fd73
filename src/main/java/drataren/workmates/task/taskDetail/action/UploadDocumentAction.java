/*
 * Checks a task document's file size and extension, uploads the file, attaches the resulting
 * resource to the task, and feeds progress and results into the task store. backgroundExecutor
 * returns an observable that either emits one validation-error result or emits progress results
 * and then a final result holding the resource id and the attach post's response code.
 * applyChangeOnBackground merges each emitted result into TaskStore state. On success it copies
 * the file into a cache folder keyed by resource id and starts AddAttachmentInfoAction.
 * setTaskDocument must be called before the action runs, because both overridden methods read
 * _taskDocument.
 */
package drataren.workmates.task.taskDetail.action;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLException;

import drataren.android.network.HttpProgressResult;
import drataren.android.redux.Config;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.upload.worker.WorkerHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.social.models.item.ResourceModel;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.models.constants.ResponseCode;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class UploadDocumentAction extends AsyncActionBase<TaskStore.State, HttpProgressResult<TaskDocument>> {
    /**
     * Read only after uploadToAWS returns, so a cancel flag does not stop the transfer from here;
     * it only stops the attach post.
     */
    private FileHelper.Cancellation _cancellation;
    private TaskDocument _taskDocument;

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<HttpProgressResult<TaskDocument>> backgroundExecutor() {
        final ApiFileInfo fileInfo = this._taskDocument.fileInfo;
        Boolean isFileSizeError = !ShareHelper.INSTANCE.validFileSize(fileInfo.fileSize);
        Boolean isFormatError = !TaskHelper.isAllowFileExtension(fileInfo.extension);
        final int responseCode;

        // Both checks failing gives COMMON_ERROR_CODE (400), a bad size alone gives 402, a bad
        // extension alone gives 401, and passing both gives 200.
        if(isFormatError && isFileSizeError)
            responseCode = ResponseCode.COMMON_ERROR_CODE;
        else if(isFileSizeError)
            responseCode = ResponseCode.FILE_SIZE_CODE;
        else if(isFormatError)
            responseCode = ResponseCode.FORMAT_CODE;
        else responseCode = ResponseCode.SUCCESS;

        // On a validation failure nothing is uploaded: one result with progress 0 and a fresh
        // TaskDocument carrying only taskId and name is emitted, then the stream completes.
        if(responseCode != ResponseCode.SUCCESS)
            return Observable.create((emitter) -> {
                HttpProgressResult<TaskDocument> result = new HttpProgressResult<>(responseCode, 0);
                result.data = new TaskDocument();
                result.data.taskId = this._taskDocument.taskId;
                result.data.name = this._taskDocument.name;
                emitter.onNext(result);
                emitter.onCompleted();
            });

        Observable<HttpProgressResult<TaskDocument>> uploadObservable = Observable.create((emitter) -> {
            // Starts at -1 and is overwritten only by the attach post, so a null resource id
            // leaves -1. One instance is reused for every progress emission and for the final
            // emission.
            HttpProgressResult<TaskDocument> result = new HttpProgressResult<>(-1,0);

            try {
                AuthStore authStore = AuthStore.Companion.getInstance();
                final String resourceId = WorkerHelper.INSTANCE.uploadToAWS(authStore.getUserId(), authStore.getApiToken(), fileInfo, (progress) -> {
                    // Null progress callbacks are dropped rather than emitted.
                    if(progress == null) return;
                    result.progressInBytes = progress;
                    emitter.onNext(result);
                });
                // A cancelled upload posts no attachment; the action ends in onError.
                if (_cancellation != null && _cancellation.isCancel) throw new CancellationException();
                TaskDocument data = new TaskDocument();
                data.resourceId = resourceId;
                // after upload completed -> call api
                if (resourceId != null) {
                    ResourceModel model = new ResourceModel();
                    model.resourceId = resourceId;
                    final String url = WebApiUrl.getUploadAttachmentUrl(this._taskDocument.taskId);
                    // The attach post's HTTP code becomes the final result's code and decides
                    // success or failure in applyChangeOnBackground.
                    result.responseCode = NetworkHelper.post(url, JsonHelper.serialize(model)).responseCode;
                }

                result.data=data;
                emitter.onNext(result);
                emitter.onCompleted();
            } catch (Throwable e) {
                // Host and SSL failures show the offline message before the error propagates.
                // onError then pauses for these, and for socket timeouts.
                if (e instanceof UnknownHostException || e instanceof SSLException)
                    NetworkMessageHelper.showOfflineMessage();
                emitter.onError(e);
            }
        });

        return uploadObservable;
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, HttpProgressResult<TaskDocument> result) {
        if (result == null) return;
        // Progress reaches the state only when TaskHelper.isErrorCode rejects the code, so
        // validation results never move the progress bar.
        if (!TaskHelper.isErrorCode(result.responseCode))
            state.updateProgress(result.progressInBytes);

        // The resource id must be read here, because the next step replaces result.data with the
        // tracked document and discards the upload's TaskDocument.
        String resourceId = null;
        if (result.data != null)
            resourceId = result.data.resourceId;

        result.data = this._taskDocument;
        result.data.responseCode = result.responseCode;

        // On success the document gets its resource id and isUpload false before the state update
        // and the cache copy. On failure only codes TaskHelper counts as errors are written to
        // state.
        if (result.isSuccess()) {
            this._taskDocument.resourceId = resourceId;
            result.data.isUpload = false;
            state.updateTaskDocument(result.data);
            _saveFileToCache(resourceId);
        } else {
            if(TaskHelper.isErrorCode(result.responseCode))
                state.updateResponseCode(result.data);
        }
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable error, int errorCount) {
        // Network-type failures pause the action; any other error, including the
        // CancellationException thrown after a cancelled upload, completes it.
        return (error instanceof UnknownHostException ||
                error instanceof SocketTimeoutException ||
                error instanceof SSLException)
                ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    public void setTaskDocument(TaskDocument model) { this._taskDocument = model; }

    public void setCancellation(FileHelper.Cancellation cancellation) { this._cancellation = cancellation; }

    private void _saveFileToCache(String resourceId) {
        // The source is <diskStorageDirectory>/<taskId>/<name> and the target folder is
        // <diskStorageDirectory>/<resourceId>. For taskId "t1", resourceId "r9" and name "a.pdf",
        // the file goes from .../t1/a.pdf toward .../r9 under the same name.
        File cacheFile = new File(Config.diskStorageDirectory.concat("/".concat(_taskDocument.taskId)), _taskDocument.name);
        String fileLoad = Config.diskStorageDirectory.concat("/".concat(resourceId));
        cacheFile = drataren.android.storage.file.FileHelper.copyFile(cacheFile, fileLoad, _taskDocument.name);

        // A failed or missing copy records no attachment info.
        if (cacheFile == null) return;
        if (!cacheFile.exists()) return;

        Attachment file = new Attachment();
        file.id = resourceId;
        file.name = _taskDocument.name;
        file.sizeInBytes = _taskDocument.sizeInBytes;

        AttachmentInfo fileInfo = new AttachmentInfo(file, cacheFile.getAbsolutePath());
        // The attachment points at the cached absolute path and is flagged as already downloaded.
        fileInfo.isDownLoadCompleted = true;

        new AddAttachmentInfoAction(fileInfo).start();
    }
}
