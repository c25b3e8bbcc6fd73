/*
 * Downloads one attachment in the background and applies each result to AttachmentStore's state.
 * backgroundExecutor builds the attachment URL from its id and streams HttpResult items from
 * NetworkHelper; applyChangeOnBackground records each as progress, a finished file, or a download
 * error. Host lookup, timeout and TLS failures pause the action, while any other exception
 * completes it. cancelDownLoad sets the flag on the Cancellation object that was passed to the
 * download call.
 */
package drataren.workmates.shared.store;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import drataren.android.network.HttpProgressResult;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.storage.file.Cancellation;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

import rx.Observable;

public abstract class  DownloadAttachmentAction extends AsyncActionBase<AttachmentStore.State, HttpResult<File>> {
    protected AttachmentInfo _attachment;
    /**
     * One Cancellation per action, shared by the running download and cancelDownLoad.
     */
    protected Cancellation _cancellation;

    public DownloadAttachmentAction(Attachment attachment) {
        _attachment = new AttachmentInfo(attachment, "");
        _cancellation = new Cancellation();
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore() {
        return StoreFactory.get(AttachmentStore.class);
    }

    @Override
    protected Observable<HttpResult<File>> backgroundExecutor() {
        String url = WebApiUrl.getAttachmentUrl(_attachment.getId());

        return NetworkHelper.rx_2.getAttachment(url, _attachment.name, _attachment.getId(), _cancellation);
    }

    @Override
    protected void applyChangeOnBackground(AttachmentStore.State state, HttpResult<File> result) {
        // A null result leaves the store untouched.
        if (result == null) {
            return;
        }

        // Progress items are tested first, so only non-progress results reach the success or error
        // branches.
        if (result instanceof HttpProgressResult) {
            state.updateProgress(((HttpProgressResult) result).progressInBytes, _attachment);
        } else if (result.isSuccess()) {
            state.setFile(result.data, _attachment.getId());
        } else {
            // Only two codes are mapped: 403 gives VIEW_TASK, 404 gives NOT_EXIST, and any other
            // failure, such as 500, passes null.
            SyncTaskErrorType errorCode = result.responseCode == 403 ? SyncTaskErrorType.VIEW_TASK : result.responseCode == 404 ? SyncTaskErrorType.NOT_EXIST : null;
            state.throwDownloadError(errorCode);
        }
    }

    @Override
    protected ErrorDecision onError(Throwable error, int numberRetry) {
        if (error instanceof UnknownHostException || error instanceof SocketTimeoutException || error instanceof SSLException) {
            return ErrorDecision.PAUSE;
        } else {
            return ErrorDecision.COMPLETE;
        }
    }

    public void cancelDownLoad() {
        _cancellation.isCancel = true;
    }
}
