/*
 * Holds one comment or reply as an entity with a String id. refCommentId names the parent, which
 * CommentData uses to group replies and count them in replyCount. Items with isPending are kept
 * out of CommentData's main map, and createdOn defaults to construction time.
 */
package drataren.workmates.kotlin.feed.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.social.models.SocialMedia
import drataren.workmates.social.models.api.CommentPermission

class CommentItem : EntityBase<String>() {
    var createdOn: Date = Date()
    var localCreateInfo: CreateCommentInfo? = null
    var postId: String? = null
    var groupId: String? = null
    var refCommentId: String? = null
    var replyCount = 0
    var likeCount: Long = 0
    var media: List<SocialMedia>? = null
    var mentions: List<MentionModel>? = null
    var content: String? = null
    var isCommentEdited = false
    var articleDetails: ArticleDetail? = null
    var permissions: CommentPermission? = null
    var isLikedByLoggedInUser = false
    var postOwnerId: String? = null
    var authorId: String? = null
    var isPending = false
    var updatedOn: Date? = null
    var repliedComment: CommentItem? = null
}
