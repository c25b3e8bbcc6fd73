/*
 * Kinds of notification, covering likes and reactions, kudos, mentions, comments, tasks, leave
 * changes, announcements, group join requests, post and comment approvals, and bundled birthday,
 * anniversary, spotlight and new-hire posts.
 */
package drataren.workmates.social.models.constants;

public enum NotificationType {
    Like, Kudos, Points, Mention, Comment, NewTask, Reaction, JoinGroup, LeaveGroup, PostCreated, MultipleKudos,
    TaskStatusChanged, LeaveStatusChanged, CompanyAnnouncement, TaskDueSoonReminder, TimeOffLeaveStatusChanged,
    CompanyAnnouncementWithMention, PostApproval, TeamMemberPromoted, RequestToJoinGroup, RequestToJoinGroupDenied,
    RequestToJoinGroupApproved, PollPostUpdated, ExtraChannelVisibilityEnabled, CommentApproval, PostApprovalDenied, CommentApprovalDenied,
    BirthdayPostBundled, AnniversaryPostBundled, SpotlightPostBundled, NewHirePostBundled
}
