/*
 * Removes the stored search data for one channel and filter id through the state's
 * deleteSearchData. It is a synchronous store action with no request, and a null state gives null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class DeleteSearchDataAction(private val channelId: String?, private val filterId: Long) : ActionBase<FeedState>() {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.deleteSearchData(channelId, filterId)
    }
}
