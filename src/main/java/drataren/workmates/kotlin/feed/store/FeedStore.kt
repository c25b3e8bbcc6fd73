/*
 * Replays work left unfinished in a restored feed state: queued feed items get their create action
 * restarted, items with local extra info get a publish or unpublish action, and each pending
 * favorite gets its update restarted. onInitState drives this and hands the same two maps to every
 * helper call, so a key already handled in one feed list starts no second action when it shows up
 * in another. newState and jsonClass supply the empty default and the class the stored JSON is
 * read into.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteFeedAction
import drataren.workmates.kotlin.feed.action.CreateFeedAction
import drataren.workmates.kotlin.feed.action.PublishAnnouncementAction
import drataren.workmates.kotlin.feed.action.PublishPostAction
import drataren.workmates.kotlin.feed.action.UnPublishAnnouncementAction
import drataren.workmates.kotlin.feed.model.FeedItem

class FeedStore: JsonStore<FeedState>() {
    /**
     * Keys each item by id, or by tmpId when id is null, and only the map's keys matter. Example:
     * tmpId "a" pending in both main and company feeds starts one create action, while an item
     * with neither key starts one every time.
     */
    private fun processPending(map: HashMap<String, Any?>, list: ImmutableList<FeedItem>?) {
        if (list.isNullOrEmpty()) return

        list.forEach { feedItem ->
            val tmpId = feedItem.id ?: feedItem.tmpId
            if (tmpId == null || !map.containsKey(tmpId)) {
                CreateFeedAction(feedItem).start()
            }
            if (tmpId != null) map[tmpId] = null
        }
    }

    /**
     * Only items with both a server id and local extra info act, each id once. Announcements
     * publish when isPublished is true and unpublish otherwise, null included; other posts only
     * ever publish.
     */
    private fun processExtraPending(extraMap: HashMap<String, Any?>, map: HashMap<String, FeedItem>) {
        map.entries.forEach { item ->
            val feedItem = item.value
            val tmpId = feedItem.id
            val localExtraInfo = feedItem.localExtraInfo
            if (localExtraInfo != null && tmpId != null && !extraMap.containsKey(tmpId)) {
                extraMap[tmpId] = null
                if (feedItem.isCompanyAnnouncement) {
                    if (localExtraInfo.isPublished == true) {
                        PublishAnnouncementAction(feedItem.groupId, feedItem.id).start()
                    } else {
                        UnPublishAnnouncementAction(feedItem.groupId, feedItem.id).start()
                    }
                } else if (localExtraInfo.isPublished == true) {
                    PublishPostAction(feedItem.groupId, feedItem.id).start()
                }
            }
        }
    }

    override fun onInitState(s: FeedState?) {
        super.onInitState(s)
        // The superclass still sees a null state; only the replay is skipped.
        if (s == null) return
        val createdFeedMap = HashMap<String, Any?>()
        val extraMap = HashMap<String, Any?>()

        // All pending creates start before any publish step, and favorites start last without any
        // deduplication.
        processPending(createdFeedMap, s.mainFeed.pendingItems)
        processPending(createdFeedMap, s.companyFeed.pendingItems)

        s.channelFeedMap.forEach { (_, v) ->
            processPending(createdFeedMap, v.pendingItems)
            processExtraPending(extraMap, v.topState.main)
            processExtraPending(extraMap, v.mainState.main)
        }
        processExtraPending(extraMap, s.announcements.main)
        processExtraPending(extraMap, s.mainFeed.topState.main)
        processExtraPending(extraMap, s.mainFeed.mainState.main)

        s.pendingFavoriteMap.forEach { (_, v) ->
            UpdateFavoriteFeedAction(v, v.isFavorite).start()
        }
    }

    override fun newState(): FeedState {
        return FeedState()
    }

    override fun jsonClass(): Class<FeedState> {
        return FeedState::class.java
    }
}
