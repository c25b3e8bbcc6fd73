/*
 * Records a poll answer locally by passing the feed id and the chosen answer id to
 * FeedState.updatePoll. Both ids may be null, no request is sent, and a null state stays null.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class UpdatePollAction(private val feedId: String?, private val answerId: String?) :
    ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.updatePoll(feedId, answerId)
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }
}
