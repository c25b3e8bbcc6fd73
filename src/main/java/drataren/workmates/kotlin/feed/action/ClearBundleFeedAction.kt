/*
 * Store action that clears the bundle feed data in the FeedStore state through clearBundleFeed. It
 * takes no input, and when there is no current state it returns null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class ClearBundleFeedAction : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.clearBundleFeed()
    }
}
