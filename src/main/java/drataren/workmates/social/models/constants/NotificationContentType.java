/*
 * Five post kinds a notification can refer to, named as in ContentType.
 */
package drataren.workmates.social.models.constants;

public enum NotificationContentType {
    PollPost, PagePost, TextPost, KudosPost, AdvocacyPost
}
