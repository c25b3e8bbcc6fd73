/*
 * Flat notification payload holding a sender, a title and subtitle, an action kind, ids of the
 * related post, comment, group, task, transaction, thread and more, and a nested
 * NotificationMessage. Every field is public and mutable, and each starts at null, false or zero.
 */
package drataren.workmates.account.model;

import drataren.workmates.social.models.NotificationMessage;

public class GcmDataModel {
    public String senderId;

    public String applicationIcon;

    public String title;

    public String subtitle;

    public String data;

    public String postUrl;

    public String commentId;

    public  GcmActionType action;

    public String messageId;

    public String repliedCommentOwnerId;

    public String transactionId;

    public String employeeId;

    public NotificationMessage notificationMessage;

    public boolean isTagged;

    public String repliedCommentId;

    public String taskId;

    public String postId;

    public String postOwnerId;

    public String groupId;

    public String bundledPostsNotificationId;

    public String leaveStatusId;

    public String type;

    public int threadId;
}
