/*
 * Withdraws a company announcement. applyChanged marks the local feed as unpublished and attaches
 * extra info. executeAsync sends a DELETE only when the feed carries those flags. The FeedItem
 * returned by the server then replaces the stored feed through applyAsyncChanged.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.ExtraFeedInfo
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import java.net.UnknownHostException
import java.util.Date

class UnPublishAnnouncementAction(private val channelId: String?, private val feedId: String?) :
    StateAsyncAction<FeedState, FeedItem>(true) {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return (action is SyncFeedAction || action is PublishPostAction
                || action is SyncFeedDetailAction || action is PublishAnnouncementAction
                || action is SyncAnnouncementFeedAction || action is UnPublishAnnouncementAction)
    }

    /**
     * A missing host returns RETRY. Any other error starts RemoveExtraInfoAction for this channel
     * and feed and then returns COMPLETE.
     */
    override fun onError(throwable: Throwable): ActionType {
        if (throwable is UnknownHostException) {
            return ActionType.RETRY
        }
        RemoveExtraInfoAction(channelId, feedId).start()
        return ActionType.COMPLETE
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        val feed = state?.getFeedById(channelId, feedId)
        // The extra info records the unpublish: it is marked not published, marked as an
        // announcement, and set to the feed's own groupId.
        val extra = ExtraFeedInfo()
        extra.isPublished = false
        extra.isAnnouncement = true
        extra.channelId = feed?.groupId

        // If the feed is not found, none of these assignments take effect and updateFeed is called
        // with null.
        feed?.isPublished = false
        feed?.publishedDate = null
        feed?.localExtraInfo = extra
        feed?.lastChanged = Date().time
        return state?.updateFeed(feed)
    }

    override fun executeAsync(state: FeedState?): Observable<FeedItem>? {
        val feed = state?.getFeedById(channelId, feedId)
        // All four checks must hold: a company announcement, not published, and with local extra
        // info. Otherwise null is returned and no request is sent.
        if (feed != null && feed.isCompanyAnnouncement && !feed.isPublished && feed.localExtraInfo != null) {
            val api: String = UrlHelper.publishAnnouncementPostUrl(feedId)
            return NetworkHelper.obsDelete(api, FeedItem::class.java)
        }
        return null
    }

    override fun applyAsyncChanged(state: FeedState?, feed: FeedItem?): FeedState? {
        // The server's copy of the feed replaces the locally edited one.
        return state?.updateFeed(feed)
    }
}
