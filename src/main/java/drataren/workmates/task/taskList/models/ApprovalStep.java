/*
 * Serializable description of one step in a task's approval chain. Each step has an id, a status,
 * a due date, a type and assignee employee ids, plus flags about how it was assigned.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.task.taskDetail.models.ApprovalStepType;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalStep implements Serializable {
    public String taskId;
    public String stepId;
    public String assigneeDisplayName;
    /**
     * RequestDetailUIModel turns these ids into People under this step's stepId and drops any id
     * that is not found in the people map.
     */
    public List<String> assigneeEmployeeIds;
    public TimeOffStatusType approvalStatus;
    public Date dueDate;
    public ApprovalStepType type;

    public boolean isActive;
    public boolean canReadStepTask;
    public boolean isAutoApproved;
    public boolean isGeneratedFromTemplate;
    public boolean isAssignedToGroup;
    public boolean isFallbackToHrAdmins;
}
