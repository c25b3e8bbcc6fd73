/*
 * Publishes a post from the schedule as a regular post. applyChanged marks the post published,
 * with ExtraFeedInfo whose isAnnouncement is false. executeAsync reads the post from the schedule
 * rather than the feed and sends a POST only when it is published and has that extra info.
 * applyAsyncChanged stores the server's item and starts refreshes of the pending schedule count
 * and pending requests. Errors are handled as in PublishAnnouncementAction.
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
import drataren.workmates.group.action.GetPendingRequestAction
import drataren.workmates.kotlin.feed.model.ExtraFeedInfo
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class PublishPostAction(private val channelId: String?, private val feedId: String?) : StateAsyncAction<FeedState, FeedItem?>(true) {

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is SyncFeedAction ||
                action is PublishPostAction ||
                action is SyncFeedDetailAction ||
                action is PublishAnnouncementAction ||
                action is SyncAnnouncementFeedAction ||
                action is UnPublishAnnouncementAction
    }

    override fun onError(throwable: Throwable): ActionType {
        // A network lookup failure is retried. Any other failure rolls back through
        // RemoveExtraInfoAction and completes.
        if (throwable is UnknownHostException)
            return ActionType.RETRY
        RemoveExtraInfoAction(channelId, feedId).start()
        return ActionType.COMPLETE
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        // The local change looks the post up with getFeedById, while executeAsync uses
        // getScheduleById.
        val feedItem = state?.getFeedById(channelId, feedId)
        val extraFeedInfo = ExtraFeedInfo()
        extraFeedInfo.isPublished = true
        extraFeedInfo.isAnnouncement = false
        extraFeedInfo.channelId = feedItem?.groupId
        feedItem?.isPublished = true
        feedItem?.localExtraInfo = extraFeedInfo
        feedItem?.lastChanged = Date().time
        return state?.updateFeed(feedItem)
    }

    override fun executeAsync(state: FeedState?): Observable<FeedItem?>? {
        val scheduleItem = state?.getScheduleById(channelId, feedId)
        // No request is sent, and null is returned, when the scheduled post is missing,
        // unpublished or without localExtraInfo.
        if (scheduleItem == null || !scheduleItem.isPublished || scheduleItem.localExtraInfo == null)
            return null
        return NetworkHelper.obsPost(UrlHelper.publishPostUrl(feedId), null, FeedItem::class.java)
    }

    override fun applyAsyncChanged(state: FeedState?, item: FeedItem?): FeedState? {
        // Refresh pending schedule count and pending requests
        GetPendingScheduleCountAction(channelId).start()
        GetPendingRequestAction(channelId).start()
        // The returned item replaces the stored post.
        return state?.updateFeed(item)
    }
}
