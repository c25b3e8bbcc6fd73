/*
 * Timeline event for a new post, redeclaring employeeId and postId from TimelineEvent.
 */
package drataren.workmates.notification.models;

public class CreatePostEvent extends TimelineEvent {
    public String employeeId;
    public String postId;
}
