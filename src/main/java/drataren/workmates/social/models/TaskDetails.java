/*
 * Carries a task's name, status, type and approval details, along with the ids of the related,
 * submitting and acting employees; it has no behaviour.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.task.taskList.models.constants.ApprovalProcessStatus;

public class TaskDetails implements Serializable {
    public String taskName;
    public String taskStatus;
    public String taskType;
    public String approvalName;
    public String actionTakerEmployeeId;
    public ApprovalProcessStatus approvalProcessStatus;
    public String relatedToEmployeeId;
    public String submitterEmployeeId;
    public boolean isActionTakerBelongingToAssigneeGroup;
}
