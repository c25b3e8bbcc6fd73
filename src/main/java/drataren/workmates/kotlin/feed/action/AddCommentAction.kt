/*
 * Store action that puts one comment into the FeedStore state by passing it to the state's
 * addTempCommentItem.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class AddCommentAction(private val comment: CommentItem) : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun applyChanged(state: FeedState?): FeedState? {
        // When there is no current state, the safe call returns null and no state is created.
        return state?.addTempCommentItem(comment)
    }
}
