/*
 * Wraps a CommentItem with the employees and display text that a comment row needs. Equality and
 * hashCode follow the wrapped comment, and lastChanged starts from the comment's value.
 * updateEmployee fills these fields from an employee map and the feed state's translation cache,
 * then reports whether everything resolved.
 */
package drataren.workmates.kotlin.feed.model

import kotlin.math.abs

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState

class CommentUIModel(val comment: CommentItem, val allowAction: Boolean) : IChanged {
    var employee: Employee? = null
    var author: Employee? = null
    var postOwner: Employee? = null
    var hasTranslate: Boolean? = null
    var commentContent: String? = null
    var isLast: Boolean? = null
    var channelId: String? = null
    var showReply = false
    var isEmpty: Boolean? = null
    var isParent: Boolean? = null
    override var lastChanged: Long = comment.lastChanged

    override fun hashCode(): Int = comment.hashCode()

    override fun equals(other: Any?): Boolean = comment == (other as? CommentUIModel)?.comment

    fun updateEmployee(map: Map<String, Employee>, state: FeedState): Boolean {
        commentContent = comment.content
        author = EmployeeHelper.getEmployee(comment.authorId, map)
        val hasAuthor = author != null
        val updatedTime = comment.updatedOn?.time ?: 0L
        val translateItem = state.translateCommentItems[comment.id]
        // A cached translation applies only if its time is within one second of updatedOn, with
        // both defaulting to 0. For example, updatedOn 5000 with time 5600 applies, while 6200
        // does not and leaves hasTranslate unchanged.
        if (translateItem != null && abs(updatedTime - (translateItem.time ?: 0L)) < 1000) {
            if (translateItem.hasTranslate) {
                commentContent = translateItem.content
            }
            hasTranslate = translateItem.hasTranslate
        }
        if (comment.postOwnerId != null) {
            postOwner = EmployeeHelper.getEmployee(comment.postOwnerId, map)
        }
        // Mentions are rebuilt from the displayed, possibly translated, text and stored on the
        // shared comment. The first mention without an employee returns false, and mentions before
        // it stay filled.
        comment.mentions = FeedHelper.extractMentions(commentContent)
        if (comment.mentions != null) {
            for (mention in comment.mentions!!) {
                val mentionEmployee = EmployeeHelper.getEmployee(mention.employeeId, map)
                if (mentionEmployee != null) {
                    mention.employee = mentionEmployee
                } else {
                    return false
                }
            }
        }
        return hasAuthor
    }
}
