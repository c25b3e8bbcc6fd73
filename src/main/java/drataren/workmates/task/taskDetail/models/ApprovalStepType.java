/*
 * Lists the three approval step kinds: approval, signature, or both.
 */
package drataren.workmates.task.taskDetail.models;

public enum ApprovalStepType {
    Approval,
    Signature,
    ApprovalAndSignature
}
