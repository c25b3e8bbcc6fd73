/*
 * Shows task web content and intercepts downloads from it. Links containing the resources API path
 * are matched by their last segment against the task's documents and opened in the in-app file
 * viewer, and any other download goes to the general download helper. The task id arrives as an
 * intent extra written by startActivity and read in onCreateContentView. A store subscription
 * keeps the document list current, and its data source reads _taskId, so the id must be stored
 * before the subscription starts.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class TaskWebRequestActivity extends WebRequestActivity {
    /**
     * The same key is written by startActivity and read in onCreateContentView.
     */
    protected static final String TASK_ID = "$taskId";

    /**
     * Starts empty, so a download before the first task emission matches nothing.
     */
    private List<TaskDocument> _documents = new ArrayList<>();

    private String _taskId;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        _taskId = getIntent().getStringExtra(TASK_ID);
    }

    @Override
    protected void attachWebListener(WebView webView) {
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (StringHelper.isEmpty(url))
                return;

            if (url.contains("/api/resources/")) {
                final String[] arrOfStr = url.split("/");
                // Takes the last path segment as the resource id: ".../api/resources/abc" gives
                // "abc", and a trailing slash gives the same because split drops trailing empty
                // strings. A query string stays attached to the id.
                String resourceId = arrOfStr != null && arrOfStr.length > 0 ? arrOfStr[arrOfStr.length - 1] : null;

                Attachment attachment = null;
                if (_documents != null) {
                    // The loop does not stop at a match, so when two documents share a resource id
                    // the last one wins.
                    for (TaskDocument document : _documents) {
                        if (StringHelper.equals(document.resourceId, resourceId)) {
                            attachment = new Attachment();
                            attachment.name = document.name;
                            attachment.id = document.resourceId;
                            attachment.sizeInBytes = document.sizeInBytes;
                        }
                    }
                }

                // A resources link with no matching document is dropped rather than passed to the
                // general downloader.
                if (attachment != null)
                    TaskFileViewerActivity.startActivity(this, attachment, _taskId);

            } else {
                UIHelper.downloadFromWeb(this, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Task>() {
                    @Override
                    protected Observable<Task> createDataSource() {
                        return StoreFactory.get(TaskStore.class).getTaskById(_taskId);
                    }

                    @Override
                    protected void onDataChanging(Task task) {
                        // A null task or an empty document list resets the list to empty rather
                        // than null.
                        _documents = task != null && !CollectionHelper.isEmpty(task.documents) ? task.documents : new ArrayList<>();
                    }
                }
        };
    }

    /**
     * Adds the task id to the base web extras so that the opened screen can subscribe to that
     * task.
     */
    public static void startActivity(Context context, String content, String headerTitle, boolean setHeaderTitle, String taskId) {
        final Intent webIntent = new Intent(context, TaskWebRequestActivity.class);
        putIntentExtra(webIntent, content, headerTitle, setHeaderTitle);
        webIntent.putExtra(TASK_ID, taskId);
        context.startActivity(webIntent);
    }
}
