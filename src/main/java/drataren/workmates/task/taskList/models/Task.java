/*
 * Serializable task entity that holds everything the task screens show, keyed by a String id. It
 * carries approval steps and decisions, optional leave request and kudos payloads, documents,
 * notifications, reminders and a signature. TaskData and SearchCache look tasks up by getId, and
 * RequestDetailUIModel resolves people from its approval steps and leave details.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.workmates.kotlin.share.model.SignatureModel;
import drataren.workmates.shared.model.SyncEntity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class Task extends SyncEntity<String> implements Serializable {
    public String type;
    /**
     * Protected and read only through getId and setId, which implement the SyncEntity contract
     * used for lookups by id.
     */
    protected String id;
    public String title;
    public String description;
    /**
     * Starts true unless something sets it otherwise.
     */
    public boolean isDescriptionInHtml = true;
    public String status;
    public Date dueDate;
    public ApplicationType applicationType;
    public String relatedTo;
    public boolean isOverDue;
    public Date updatedOn;
    public String updatedByUserFullName;
    public String updatedByEmployeeId;
    public String assignedTo;
    public String relatedEmployeeId;
    public boolean isAssignedToMe;
    public boolean isAssignedToGroup;
    public boolean isVisible;
    public String createdByUserFullName;
    public String createdByEmployeeId;
    public Date createdOn;
    /**
     * approvalStatus and taskApprovalStatus are separate fields with the same type, and neither is
     * derived from the other.
     */
    public TimeOffStatusType approvalStatus;
    public String currentStepId;
    public TaskActionOption taskActionOptions;
    public boolean shouldSendLeaveRequestCancelationEmail;
    public boolean hasCancellationProcess;
    public TimeOffStatusType taskApprovalStatus;
    public boolean isRequestingCancel;
    public Date visibilityStartDate;
    public List<TaskDocument> documents;

    /**
     * RequestDetailUIModel builds its approver lists from these steps, one entry per stepId.
     */
    public List<ApprovalStep> approvalSteps;
    public List<ApprovalDetail> approversDetails;
    public RequestDetail leaveRequestDetails;
    public KudosDetail kudosDetails;


    public List<TaskNotification> notifications;
    public List<TaskNotification> reminders;
    public boolean isSignatureRequired;
    public SignatureModel signature;
    public List<String> assignees;

    public String surveyUrl;
    public String videoUrl;
    public String externalUrl;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

}
