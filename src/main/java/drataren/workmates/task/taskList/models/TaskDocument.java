/*
 * Serializable record of a file attached to a task, holding its remote id, file info, local Uri,
 * size and upload state; callers set every field directly.
 */
package drataren.workmates.task.taskList.models;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.shared.model.ApiFileInfo;

public class TaskDocument implements Serializable {
    public String resourceId;
    public Date uploadedDate;
    public String name;
    public Uri uri;
    public int sizeInBytes;
    public boolean isUpload;
    public String taskId;
    public ApiFileInfo fileInfo;

    public int responseCode;
}
