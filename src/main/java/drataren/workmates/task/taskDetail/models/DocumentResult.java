/*
 * Pairs a task with an upload-complete flag and a response code, which starts as
 * ResponseCode.SUCCESS (200) while the flag starts false.
 */
package drataren.workmates.task.taskDetail.models;

import drataren.workmates.task.taskDetail.models.constants.ResponseCode;
import drataren.workmates.task.taskList.models.Task;

public class DocumentResult {
    public Task task;
    public boolean isUploadComplete;
    public int responseCode;
    public DocumentResult(Task task) {
        this.task = task;
        this.responseCode=ResponseCode.SUCCESS;
    }
}
