/*
 * Keeps comments in a map keyed by comment id, where replies point to their parent through
 * refCommentId, plus a list of comments still pending. Mutating calls change this object and then
 * return a fresh CommentData from copyData. That copy shares the same map and pending list, so the
 * old and new objects see the same items. updateLikeComment instead changes the item in place and
 * only reports whether the id was found.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.Date

import drataren.android.framework.data.ImmutableList
import drataren.workmates.kotlin.share.model.PagingModel

class CommentData : Serializable {
    /**
     * Both flags are transient, so Java deserialization leaves them false rather than true;
     * itemsLeft tracks top-level paging and repliedItemsLefts tracks reply paging.
     */
    @Transient
    var itemsLeft = true

    @Transient
    var repliedItemsLefts = true
    var main: HashMap<String, CommentItem> = HashMap()
    var pendingItems = ImmutableList<CommentItem>()

    private fun copyData(): CommentData {
        val data = CommentData()
        data.itemsLeft = itemsLeft
        data.main = main
        data.pendingItems = pendingItems
        data.repliedItemsLefts = repliedItemsLefts
        return data
    }

    fun updateLikeComment(id: String?): Boolean {
        val comment = main[id]
        if (comment != null) {
            comment.lastChanged = Date().time
            // Toggles the like and moves likeCount with it; for example, 3 unliked becomes 4
            // liked.
            comment.isLikedByLoggedInUser = !comment.isLikedByLoggedInUser
            comment.likeCount += if (comment.isLikedByLoggedInUser) 1 else -1
        }
        return comment != null
    }

    fun getCommentById(id: String?): CommentItem? = main[id]

    fun updateExist(item: CommentItem): CommentData {
        item.id ?: return this
        if (main.containsKey(item.id)) {
            main[item.id!!] = item
        }
        return copyData()
    }

    fun updateComment(item: CommentItem): CommentData {
        val id = item.id ?: return this
        val pendingComment = pendingItems.firstOrNull { it.tmpId == item.tmpId }
        pendingItems.remove(pendingComment)

        if (!item.isPending) {
            main[id] = item
        }

        return copyData()
    }

    fun addPendingComment(item: CommentItem): CommentData {
        val id = item.refCommentId
        if (id != null) {
            val refComment = main[id]
            if (refComment != null) {
                refComment.replyCount = refComment.replyCount + 1
                refComment.lastChanged = Date().time
            }
        }
        pendingItems.add(item)
        return copyData()
    }

    fun deleteComment(commentId: String?, tmpId: String?): CommentData {
        if (commentId != null) {
            val comment = main[commentId]
            val refId = comment?.refCommentId
            // Works on a shallow copy, and main is replaced with it afterwards; the entries are
            // the same CommentItem objects, so the parent's replyCount changes in place.
            val temp = HashMap(main)
            if (refId != null) {
                val refComment = temp[refId]
                if (refComment != null) {
                    refComment.replyCount = refComment.replyCount - 1
                    refComment.lastChanged = Date().time
                }
            } else {
                // A comment with no parent, or one not found in main, also removes every reply
                // whose refCommentId is commentId.
                for (item in main) {
                    if (item.value.refCommentId == commentId) {
                        temp.remove(item.key)
                    }
                }
            }
            temp.remove(commentId)
            main = temp
        }

        if (tmpId != null) {
            val item = CommentItem()
            item.tmpId = tmpId
            pendingItems = pendingItems.delete(item)
        }
        return copyData()
    }

    fun update(model: PagingModel<CommentItem>, reset: Boolean, repliedCommentId: String?): CommentData {
        if (reset) {
            val temp = HashMap(main)
            // With repliedCommentId null this drops top-level comments; with an id such as c1 it
            // drops only c1's replies and keeps c1.
            for (item in main) {
                if (repliedCommentId == item.value.refCommentId) {
                    temp.remove(item.key)
                }
            }
            main = temp
        }

        if (repliedCommentId == null) {
            itemsLeft = model.itemsLeft
        } else {
            repliedItemsLefts = model.itemsLeft
        }

        for (item in model.items) {
            item.id?.let {
                // Each loaded item is relinked to repliedCommentId, overwriting the value it came
                // with; items without an id are skipped.
                item.refCommentId = repliedCommentId
                main[it] = item
            }
        }
        return copyData()
    }
}
