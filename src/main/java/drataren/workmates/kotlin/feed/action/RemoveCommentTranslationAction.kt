/*
 * Drops the translation of one comment on a post through the state's removeCommentTranslation,
 * locally and with no request. A null state gives null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class RemoveCommentTranslationAction(private val channelId: String?, private val feedId: String, private val comment: CommentItem) : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // The comment object itself is passed, not its id.
        return state?.removeCommentTranslation(channelId, feedId, comment)
    }
}
