/*
 * Translates one comment's content and records the result as a TranslateItem in FeedState, keyed
 * by channel, feed and comment. applyChanged first stores an entry with no text and a false flag.
 * applyAsyncChanged then replaces it with the first translated string and a true flag, and both
 * entries carry the comment's update time.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.action.SyncTranslateAction
import drataren.workmates.kotlin.share.model.TranslateItem

class SyncCommentTranslateAction(private val channelId: String?, private val feedId: String, private val comment: CommentItem) : SyncTranslateAction<FeedState>(true) {
    override fun getContents(): MutableList<String> {
        val list = ArrayList<String>()
        // Null or empty content yields an empty list, and at most one string is ever added.
        if (!StringHelper.isEmpty(comment.content)) list.add(comment.content ?: "")
        return list
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun applyChanged(state: FeedState?): FeedState? {
        // Written before the result arrives: no text, flag false, stamped with updatedOn in
        // milliseconds, or null when that date is missing.
        return state?.updateCommentTranslation(channelId, feedId, comment, TranslateItem(comment.updatedOn?.time, null, false))
    }

    override fun applyAsyncChanged(state: FeedState?, updated: List<String>?): FeedState? {
        updated ?: return state
        // An empty result leaves the placeholder entry from applyChanged in place.
        if (updated.isEmpty()) return state

        // Only the first string is used, matching the single content that getContents can add.
        return state?.updateCommentTranslation(
            channelId,
            feedId,
            comment,
            TranslateItem(comment.updatedOn?.time, updated[0], true)
        )
    }
}
