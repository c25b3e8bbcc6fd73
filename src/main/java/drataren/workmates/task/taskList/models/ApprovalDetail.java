/*
 * Serializable record of one approver's decision on a task: the status, comment, time, signature
 * and an auto-approval flag. Task holds a list of these records in approversDetails.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;

import drataren.workmates.kotlin.share.model.SignatureModel;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class ApprovalDetail implements Serializable {
    public boolean isAutoApproved;
    public Date createdOn;
    public String comment;
    public String approverId;
    public TimeOffStatusType approvalStatus;
    public SignatureModel signature;
}
