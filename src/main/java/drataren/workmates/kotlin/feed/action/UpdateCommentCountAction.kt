/*
 * Writes a comment count for the feed identified by channelId and id into the feed store's state.
 * A null state stays null; otherwise the result of FeedState.updateCommentCount becomes the new
 * state.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdateCommentCountAction(
    private val channelId: String?,
    private val id: String?,
    private val commentCount: Int
) :
    ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updateCommentCount(channelId, id, commentCount)
    }
}
