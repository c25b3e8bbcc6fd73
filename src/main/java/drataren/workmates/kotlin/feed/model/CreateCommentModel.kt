/*
 * Builds a serializable comment request from a CommentItem, copying its content, article details
 * and local resource ids.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class CreateCommentModel(item: CommentItem, commentId: String? = null) : Serializable {
    var commentId = commentId
    var content: String? = item.content
    var articleDetails: ArticleDetail? = item.articleDetails
    var media: List<String>? = item.localCreateInfo?.resourceIds
}
