/*
 * Publishes a feed post as a company announcement. applyChanged marks the post published and
 * attaches an ExtraFeedInfo flagged as a published announcement. executeAsync sends a PUT only
 * when the stored post is a company announcement, published and carrying that extra info, and the
 * returned item then replaces the post. Network lookup failures are retried, while any other error
 * starts RemoveExtraInfoAction and ends the action.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import java.net.UnknownHostException
import java.util.Date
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

/**
 * Publish a feed as a company announcement
 */
class PublishAnnouncementAction(private val channelId: String?, private val feedId: String?) : StateAsyncAction<FeedState, FeedItem?>(true) {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        // This list of action types is the same as in PublishPostAction.
        return action is SyncFeedAction ||
                action is PublishPostAction ||
                action is SyncFeedDetailAction ||
                action is PublishAnnouncementAction ||
                action is SyncAnnouncementFeedAction ||
                action is UnPublishAnnouncementAction
    }

    override fun onError(throwable: Throwable): ActionType {
        // An UnknownHostException gives RETRY. Any other throwable, such as an HTTP error, starts
        // RemoveExtraInfoAction for the same post and completes.
        if (throwable is UnknownHostException)
            return ActionType.RETRY
        RemoveExtraInfoAction(channelId, feedId).start()
        return ActionType.COMPLETE
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        val feedItem = state?.getFeedById(channelId, feedId)
        // The info is built even when the post is missing; its channelId then stays null.
        val extraFeedInfo = ExtraFeedInfo()
        extraFeedInfo.isPublished = true
        extraFeedInfo.isAnnouncement = true
        extraFeedInfo.channelId = feedItem?.groupId
        feedItem?.isPublished = true
        feedItem?.localExtraInfo = extraFeedInfo
        feedItem?.lastChanged = Date().time
        return state?.updateFeed(feedItem)
    }

    override fun executeAsync(state: FeedState?): Observable<FeedItem?>? {
        val feedItem = state?.getFeedById(channelId, feedId)

        // isCompanyAnnouncement is not set by applyChanged, so the stored post must already carry
        // it. The other two checks depend on the fields applyChanged sets.
        if (feedItem == null || !feedItem.isCompanyAnnouncement || !feedItem.isPublished ||
            feedItem.localExtraInfo == null)
            return null

        val url = UrlHelper.publishAnnouncementPostUrl(feedId)
        return NetworkHelper.obsPut(url, null, FeedItem::class.java)
    }

    override fun applyAsyncChanged(state: FeedState?, newItem: FeedItem?): FeedState? {
        // The server's item replaces the local one.
        return state?.updateFeed(newItem)
    }
}
