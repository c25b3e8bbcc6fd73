/*
 * Approval states of a post: Pending, Approved or UnApproved.
 */
package drataren.workmates.social.models.constants;

public enum PostApprovalType {
    Pending, Approved, UnApproved
}
