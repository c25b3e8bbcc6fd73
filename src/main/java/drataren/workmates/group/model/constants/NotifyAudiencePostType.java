/*
 * Which posts notify the audience, ranging from none to all posts.
 */
package drataren.workmates.group.model.constants;

public enum NotifyAudiencePostType {

    None,
    AllPosts,
    Announcements,
    AnnouncementsAndAdvocacies,
}
