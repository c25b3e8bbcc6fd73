/*
 * Serializable permissions for a task: complete, skip, reopen, cancel, plus nested approval
 * options.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;

public class TaskActionOption implements Serializable {
    public ApprovalTaskOption approvalTaskOptions;
    public boolean canComplete;
    public boolean canSkip;
    public boolean canBackToIncomplete;
    public boolean canCancel;
}
