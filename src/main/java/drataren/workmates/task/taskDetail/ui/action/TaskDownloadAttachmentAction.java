/*
 * Downloads one attachment of a task to a local file. It reuses the shared attachment download
 * action and only replaces the request, building a URL from the task id and attachment id.
 */
package drataren.workmates.task.taskDetail.ui.action;

import java.io.File;

import drataren.android.network.HttpResult;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Attachment;

import rx.Observable;

public class TaskDownloadAttachmentAction extends DownloadAttachmentAction {
    private final String _taskId;

    public TaskDownloadAttachmentAction(String taskId, Attachment attachment) {
        super(attachment);
        this._taskId = taskId;
    }

    @Override
    protected Observable<HttpResult<File>> backgroundExecutor() {
        // The attachment's name and id and the inherited cancellation handle go to the helper
        // along with the URL, so a cancel on the action can reach the download.
        return NetworkHelper.rx_2.getAttachment(WebApiUrl.getTaskAttachmentUrl(_taskId, _attachment.getId()), _attachment.name, _attachment.getId(), _cancellation);
    }
}
