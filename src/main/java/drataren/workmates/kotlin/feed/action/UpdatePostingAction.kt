/*
 * Passes one PostingInfo to FeedState.updatePosting so the feed store's state reflects it. This
 * works only on local state with no request, and a null current state makes applyChanged return
 * null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdatePostingAction(private val posting: PostingInfo) : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updatePosting(posting)
    }
}
