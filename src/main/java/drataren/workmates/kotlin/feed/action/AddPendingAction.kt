/*
 * Store action that tags a feed item with a temporary id and writes it into the FeedStore state. A
 * new item is added as pending under a channel, and an item that already has an id is updated
 * instead.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class AddPendingAction(
    private val channelId: String?,
    private val feed: FeedItem?,
    private val tmpId: String?
) : ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        // The tmpId is set before the branch, so the item carries it on both paths. A null feed
        // skips this step.
        feed?.tmpId = tmpId
        // An empty or missing id means the server has not saved the item yet.
        return if (StringHelper.isEmpty(feed?.id)) {
            state?.addPendingFeed(channelId, feed)
        } else {
            state?.updateFeed(feed)
        }
    }

    override fun getStore(): StoreBase<FeedState> = StoreFactory.getStore(FeedStore::class.java)

}
