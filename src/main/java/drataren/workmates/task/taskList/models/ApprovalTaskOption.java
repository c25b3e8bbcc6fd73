/*
 * Serializable permissions for a task's approval: whether it can be approved, denied or cancelled,
 * with any validation messages.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.List;

public class ApprovalTaskOption implements Serializable {
    public boolean canApprove;
    public boolean canDeny;
    public boolean canCancel;
    public List<String> validationErrors;
}
