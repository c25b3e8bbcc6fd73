/*
 * Ten action kinds for post, comment and membership events: approve, deny, join request,
 * promotion, and new pending items.
 */
package drataren.workmates.account.model;

//DenyPost,DenyMember,ApprovePost,ApproveMember,RequestToJoin,PromoteMember,ApproveComment,DenyComment,NewPendingComment,NewPendingPost,

public enum GcmActionType {
    DenyPost,
    DenyMember,
    ApprovePost,
    ApproveMember,
    RequestToJoin,
    PromoteMember,
    ApproveComment,
    DenyComment,
    NewPendingComment,
    NewPendingPost
}
