/*
 * The approval states used by TimeOffRequestItem.approvalStatus.
 */
package drataren.workmates.timeOff.model;

public enum TimeOffStatusType {
    Denied,
    Applied,
    Pending,
    Approved,
    Canceled
}
