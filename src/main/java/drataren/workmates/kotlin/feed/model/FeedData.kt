/*
 * Holds the feed screen's state: top and main filter states, pending, request and scheduled posts,
 * widget event and announce maps, and pending comments. Most mutators change fields in place and
 * then return copyData(), a new FeedData whose fields reference the same maps and lists as this
 * one. getFeedById searches these structures in a fixed priority order. Map edits are delegated to
 * FeedHelper. syncMap records each sync code with false when updateState runs and true when
 * refreshBundle or updateSync runs.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.Date
import kotlin.Pair
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType

class FeedData : Serializable {

    var widgetAnnounceLoaded: Boolean = false
    var widgetEventLoaded: Boolean = false

    /**
     * Transient, so it is skipped by Java serialization while every other field is written.
     */
    @Transient
    var syncMap = ImmutableMap<Long, Boolean>()

    var topState = MapFilterData<FeedItem>()
    var mainState = MapFilterData<FeedItem>()

    var pendingItems: ImmutableList<FeedItem> = ImmutableList()

    /**
     * Keyed by feed id. updateFeed removes an entry once the feed is no longer pending and removes
     * a scheduled entry once it is published.
     */
    var requestItems: ImmutableMap<String, FeedItem> = ImmutableMap()
    var scheduleItems: ImmutableMap<String, FeedItem> = ImmutableMap()

    var widgetEventMap: ImmutableMap<String, FeedItem> = ImmutableMap()
    var widgetAnnounceMap: ImmutableMap<String, FeedItem> = ImmutableMap()

    var pendingCommentMap = ImmutableMap<String, CommentItem>()

    // New instance that shares the current state references
    private fun copyData() = FeedData().apply {
        syncMap = this@FeedData.syncMap
        topState = this@FeedData.topState
        mainState = this@FeedData.mainState
        requestItems = this@FeedData.requestItems
        pendingItems = this@FeedData.pendingItems
        scheduleItems = this@FeedData.scheduleItems
        widgetEventMap = this@FeedData.widgetEventMap
        widgetAnnounceMap = this@FeedData.widgetAnnounceMap
        widgetEventLoaded = this@FeedData.widgetEventLoaded
        pendingCommentMap = this@FeedData.pendingCommentMap
        widgetAnnounceLoaded = this@FeedData.widgetAnnounceLoaded
    }

    /**
     * Scans the values in map iteration order and returns the embedded shared post, not its
     * wrapper, for the first wrapper whose shared post has this id.
     */
    private fun getSharePost(map: HashMap<String, FeedItem>, id: String?): FeedItem? {
        var item: FeedItem? = null
        for (entry in map) {
            if (entry.value.sharedPost != null && entry.value.sharedPost?.id == id) {
                item = entry.value.sharedPost
                break
            }
        }
        return item
    }

    /**
     * Looks the id up in each filter's search map and stops at the first hit, so an earlier filter
     * shadows later ones.
     */
    private fun getFeedInSearch(data: MapFilterData<FeedItem>, id: String?): FeedItem? {
        var item: FeedItem? = null
        for (entry in data.searchList) {
            if (item == null) {
                item = entry.value.search[id]
            } else {
                break
            }
        }
        return item
    }

    /**
     * Tries a direct key lookup first and falls back to the shared posts embedded in the values.
     */
    private fun getShareFeed(items: ImmutableMap<String, FeedItem>, id: String?) = run {
        var item = items[id]
        if (item == null) {
            for (entry in items) {
                val feed = entry.value.sharedPost
                if (feed != null && id == feed.id) {
                    item = feed
                    break
                }
            }
        }

        item
    }

    private fun updateFeed(map: HashMap<String, FeedItem>, feed: FeedItem, id: String): Boolean {
        return FeedHelper.updateFeedItem(map, feed, id)
    }

    private fun deleteItem(id: String, map: HashMap<String, FeedItem>): HashMap<String, FeedItem> {
        return FeedHelper.deleteFeedItem(id, map)
    }

    /**
     * Clearing lastDate matters: updateState treats a CHANGED main-feed sync with a null lastDate
     * as LATEST, so the next changed sync reloads fully.
     */
    fun refreshFeed() {
        topState.clearBundle()
        mainState.clearBundle()
        topState.lastDate = null
        mainState.lastDate = null
    }

    /**
     * Removes the id from request, schedule and both states' main and search maps, but not from
     * per-filter searchList maps. A null id returns this, not a copy.
     */
    fun deleteItem(id: String?): FeedData {
        id ?: return this
        requestItems = requestItems.delete(id)
        scheduleItems = scheduleItems.delete(id)
        topState.main = deleteItem(id, topState.main)
        mainState.main = deleteItem(id, mainState.main)
        topState.search = deleteItem(id, topState.search)
        mainState.search = deleteItem(id, mainState.search)

        return copyData()
    }

    /**
     * Items with a null id are dropped and incoming items overwrite existing ones with the same
     * id. For search, nothing is merged if mainState has no entry for filterId, yet a copy is
     * still returned. A null or empty list returns this.
     */
    fun addMissingFeed(filterId: Long?, code: Long, isSearch: Boolean, list: List<FeedItem>?): FeedData {
        if (!list.isNullOrEmpty()) {
            val map = HashMap<String, FeedItem>()
            list.forEach {
                val key = it.id
                if (key != null) {
                    map[key] = it
                }
            }
            if (isSearch) {
                val data = mainState.searchList[filterId]
                if (data != null) {
                    val newMap = HashMap(data.search)
                    newMap.putAll(map)
                    data.search = newMap
                    data.code = code
                }
            } else {
                val newMap = HashMap(mainState.main)
                newMap.putAll(map)
                mainState.main = newMap
            }

            return copyData()
        }

        return this
    }

    /**
     * The first non-null result wins. Direct maps are checked first, then shared posts inside main
     * maps, then schedule and request items, then per-filter search maps. Example: an id present
     * in both mainState.search and topState.main resolves to the mainState.search item.
     */
    fun getFeedById(id: String?): FeedItem? {
        return mainState.search[id] ?: mainState.main[id]
            ?: widgetAnnounceMap[id] ?: widgetEventMap[id]
            ?: topState.main[id] ?: topState.search[id]
            ?: getSharePost(mainState.search, id)
            ?: getSharePost(mainState.main, id)
            ?: getShareFeed(scheduleItems, id)
            ?: getShareFeed(requestItems, id)
            ?: getFeedInSearch(mainState, id)
            ?: getFeedInSearch(topState, id)
    }

    /**
     * Removes the filter's entry from both searchList maps in place before copying.
     */
    fun deleteSearchData(id: Long): FeedData {
        topState.searchList.remove(id)
        mainState.searchList.remove(id)
        return copyData()
    }

    /**
     * Each filter's search map is updated only where it already holds the id; no new entries are
     * added there.
     */
    fun updateFeed(feed: FeedItem?): FeedData {
        val id = feed?.id ?: return this
        updateFeed(topState.main, feed, id)
        updateFeed(topState.search, feed, id)
        for (entry in topState.searchList) {
            if (entry.value.search.containsKey(id)) {
                entry.value.search[id] = feed
            }
        }

        updateFeed(mainState.main, feed, id)
        updateFeed(mainState.search, feed, id)
        for (entry in mainState.searchList) {
            if (entry.value.search.containsKey(id)) {
                entry.value.search[id] = feed
            }
        }

        // A pending feed is passed to update in requestItems; a non-pending feed is removed.
        // Likewise, a published feed leaves scheduleItems.
        requestItems = if (!feed.isPending) requestItems.delete(id) else requestItems.update(id, feed)
        scheduleItems = if (feed.isPublished) scheduleItems.delete(id) else scheduleItems.update(id, feed)

        return copyData()
    }

    /**
     * Deletes using a probe FeedItem that carries only tmpId. It returns true for any non-null
     * tmpId, whether or not anything was removed, and returns no copy.
     */
    fun deletePending(tmpId: String?): Boolean {
        tmpId ?: return false
        val item = FeedItem()
        item.tmpId = tmpId
        pendingItems = pendingItems.delete(item)
        return true
    }

    /**
     * Returns the first pending item with a matching tmpId, or null.
     */
    fun getPendingItem(id: String?) = pendingItems.find {
        it.tmpId == id
    }

    fun getScheduleById(id: String?) = scheduleItems[id]

    fun addPendingFeed(feed: FeedItem?): FeedData {
        if (feed == null) return this
        pendingItems = pendingItems.update(feed)
        return copyData()
    }

    /**
     * Same removal as deletePending, but it returns a new instance.
     */
    fun deletePendingItem(tmpId: String?): FeedData {
        tmpId ?: return this
        val item = FeedItem()
        item.tmpId = tmpId
        pendingItems = pendingItems.delete(item)
        return copyData()
    }

    /**
     * Replaces scheduleItems wholesale, skipping items with a null id. It returns nothing, so no
     * new instance is produced.
     */
    fun updateScheduleFeed(feed: DetectModel<FeedItem>) {
        val map = ImmutableMap<String, FeedItem>()
        feed.items.forEach {
            val key = it.id
            if (key != null) {
                map[key] = it
            }
        }

        scheduleItems = map
    }

    /**
     * Moves a submitted post out of both states' main and search maps, drops its pending entry by
     * tmpId and adds it to requestItems. A null feed or id changes nothing.
     */
    fun addPendingFeed(feed: FeedItem?, tmpId: String?) {
        val id = feed?.id ?: return
        topState.main = deleteItem(id, topState.main)
        mainState.main = deleteItem(id, mainState.main)
        topState.search = deleteItem(id, topState.search)
        mainState.search = deleteItem(id, mainState.search)

        deletePending(tmpId)
        requestItems = requestItems.add(id, feed)
    }

    /**
     * Same as addPendingFeed, but the post goes to scheduleItems.
     */
    fun addScheduleFeed(feed: FeedItem?, tmpId: String?) {
        val id = feed?.id ?: return
        topState.main = deleteItem(id, topState.main)
        mainState.main = deleteItem(id, mainState.main)
        topState.search = deleteItem(id, topState.search)
        mainState.search = deleteItem(id, mainState.search)

        deletePending(tmpId)
        scheduleItems = scheduleItems.add(id, feed)
    }

    /**
     * isUpdated is OR-ed into both flags, so a change to the looked-up feed alone still yields a
     * copy. this is returned only when neither the target nor any shared post changed.
     */
    fun updatePoll(id: String?, answerId: String?): FeedData {
        val target = getFeedById(id)
        val isUpdated = FeedHelper.updatePollAnswer(target, answerId)

        val main = FeedHelper.updateSharePost(mainState.main, id, answerId) || isUpdated
        val search = FeedHelper.updateSharePost(mainState.search, id, answerId) || isUpdated

        return if (!main && !search) this else copyData()
    }

    /**
     * Replaces requestItems wholesale with the detected items that have an id.
     */
    fun updateRequestFeed(feed: DetectModel<FeedItem>): FeedData {
        val map = ImmutableMap<String, FeedItem>()
        feed.items.forEach {
            val key = it.id
            if (key != null) {
                map[key] = it
            }
        }

        requestItems = map
        return copyData()
    }

    /**
     * Inserts or overwrites into a copy of mainState.main. A null tmpId makes deletePending a
     * no-op.
     */
    fun addFeed(feed: FeedItem?, tmpId: String? = null): FeedData {
        val id = feed?.id ?: return this
        val map = HashMap(mainState.main)
        map[id] = feed
        mainState.main = map

        deletePending(tmpId)
        return copyData()
    }

    /**
     * Removes the id from request, schedule and topState, then runs the bundle deletion separately
     * on mainState.main and mainState.search.
     */
    fun deleteBundleItem(id: String?, map: HashMap<String, FeedItem>): FeedData {
        id ?: return this

        requestItems = requestItems.delete(id)
        scheduleItems = scheduleItems.delete(id)
        topState.main = FeedHelper.deleteItem(id, topState.main)
        topState.search = FeedHelper.deleteItem(id, topState.search)

        var temp = FeedHelper.deleteBundleItem(id, map, mainState.main)
        // The id is removed from bundleIds before the checks below, so they see the map without
        // it. When temp's id is already a key, its value is set to temp's own id.
        mainState.bundleIds = mainState.bundleIds.delete(id)
        mainState.main = FeedHelper.addAndDeleteItem(temp, id, mainState.main)
        if (temp != null && mainState.bundleIds.containsKey(temp.id)) {
            mainState.bundleIds[temp.id!!] = temp.id
        }

        temp = FeedHelper.deleteBundleItem(id, map, mainState.search)
        mainState.search = FeedHelper.addAndDeleteItem(temp, id, mainState.search)
        if (temp != null && mainState.bundleIds.containsKey(temp.id)) {
            mainState.bundleIds[temp.id!!] = temp.id
        }

        return copyData()
    }

    fun updateState(top: DetectModel<FeedItem>,
                    feed: DetectModel<FeedItem>,
                    type: SyncType,
                    filterId: Long?,
                    syncCode: Long?,
                    code: Long,
                    isSearch: Boolean, action: IAction1<Pair<ArrayList<MissingBundleModel>, Boolean>>): FeedData {
        @Suppress("NAME_SHADOWING")
        var type = type
        // A CHANGED sync without a baseline becomes LATEST: for non-search when lastDate is null,
        // for search when lastSearchDate is null.
        if (type == SyncType.CHANGED) {
            if (!isSearch && mainState.lastDate == null) {
                type = SyncType.LATEST
            } else if (isSearch) {
                if (mainState.lastSearchDate == null) {
                    type = SyncType.LATEST
                }
            }
        }
        // New MapFilterData objects are built from the old states plus incoming data and then
        // swapped in, so topState and mainState become fresh objects.
        val topTemp = MapFilterData<FeedItem>()
        val mainTemp = MapFilterData<FeedItem>()

        // Bundles are updated against the old mainState for items, added and updated changes. Only
        // the result for items is kept as missingData.
        val missingData = FeedHelper.updateBundles(type == SyncType.LATEST, isSearch, filterId, feed.items, mainState)
        FeedHelper.updateBundles(type == SyncType.LATEST, isSearch, filterId, feed.changes?.added, mainState)
        FeedHelper.updateBundles(type == SyncType.LATEST, isSearch, filterId, feed.changes?.updated, mainState)

        FeedHelper.updateMapFilter(topTemp, topState, top, type, filterId, code, isSearch)
        FeedHelper.updateMapFilter(mainTemp, mainState, feed, type, filterId, code, isSearch)
        topState = topTemp
        mainState = mainTemp

        // Records the sync as not yet completed. refreshBundle or updateSync later sets it true.
        syncCode?.let {
            syncMap = syncMap.add(it, false)
        }

        // The callback fires only when bundles were reported missing and the new main state has
        // more pages.
        if (missingData != null && mainState.hasMore) {
            action.call(Pair(missingData.first, missingData.second))
        }

        return copyData()
    }

    /**
     * Marks the sync complete, replaces each main item's related bundle posts with
     * FeedHelper.randomBundleList(…, 3) and stamps lastChanged with the current epoch
     * milliseconds. Items are mutated in place.
     */
    fun refreshBundle(syncCode: Long?): FeedData {
        syncCode?.let {
            syncMap = syncMap.add(it, true)
        }
        mainState.main.forEach {
            if (it.value.relatedBundlePosts != null) {
                it.value.relatedBundlePosts = FeedHelper.randomBundleList(ArrayList(it.value.relatedBundlePosts!!), 3)
                it.value.lastChanged = Date().time
            }
        }

        return copyData()
    }

    fun updateSync(syncCode: Long): FeedData {
        syncMap = syncMap.add(syncCode, true)
        return copyData()
    }

    /**
     * Wraps the given map and sets the loaded flag; announcements follow the same pattern below.
     */
    fun updateWidgetEvent(map: HashMap<String, FeedItem>): FeedData {
        widgetEventMap = ImmutableMap(map)
        widgetEventLoaded = true
        return copyData()
    }

    fun updateWidgetAnnounce(map: HashMap<String, FeedItem>): FeedData {
        widgetAnnounceMap = ImmutableMap(map)
        widgetAnnounceLoaded = true
        return copyData()
    }

    /**
     * Replaces the whole pending-comment map with the page's items, keyed by comment id.
     */
    fun updatePendingComment(model: PagingModel<CommentItem>): FeedData {
        pendingCommentMap = ImmutableMap()
        pendingCommentMap = ImmutableMap<String, CommentItem>().addAll(model.items) { it?.id ?: "" }
        return copyData()
    }

    /**
     * A comment with a null id returns this unchanged.
     */
    fun updatePendingComment(item: CommentItem): FeedData {
        val key = item.id ?: return this
        pendingCommentMap = pendingCommentMap.update(key, item)
        return copyData()
    }

    /**
     * A null id returns this; otherwise the entry is removed and a copy is returned.
     */
    fun deletePendingComment(commentId: String?): FeedData {
        commentId ?: return this
        pendingCommentMap = pendingCommentMap.delete(commentId)
        return copyData()
    }

    fun getPendingComment(commentId: String?) = pendingCommentMap[commentId]
}
