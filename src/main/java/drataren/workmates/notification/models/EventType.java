/*
 * Kinds of change a TimelineEvent reports in eventType, covering posts, comments, likes,
 * reactions, status and settings.
 */
package drataren.workmates.notification.models;

public enum EventType {
    NewContent,
    PostDeleted,
    CommentCreated,
    CommentDeleted,
    LikeCreated,
    LikeDeleted,
    PostReactionCreated,
    PostReactionDeleted,
    StatusUpdated,
    PostSettingsChanged
}
