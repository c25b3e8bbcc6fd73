/*
 * Approval process states as Gson maps them from JSON, where each wire name ends in Approval;
 * getDescription gives a shorter display text, for example PartiallyApprovedApproval becomes
 * PARTIAL, described as Partial.
 */
package drataren.workmates.task.taskList.models.constants;

import com.google.gson.annotations.SerializedName;

public enum ApprovalProcessStatus {
    @SerializedName("PendingApproval")
    PENDING("Pending"),
    @SerializedName("ApprovedApproval")
    APPROVED("Approved"),
    @SerializedName("DeniedApproval")
    DENIED("Denied"),
    @SerializedName("CanceledApproval")
    CANCELLED("Cancelled"),
    @SerializedName("PartiallyApprovedApproval")
    PARTIAL("Partial");

    private String description;

    ApprovalProcessStatus(String description) {
        this.description = description;
    }

    public String getDescription(){
        return description;
    }
}
