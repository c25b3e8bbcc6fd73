/*
 * Keeps the client-side feed data in one object: the main, company and per-channel feeds, widget
 * maps for posts, kudos, events and announcements, favorites, comments, translations, employee
 * feeds and bundle lists. Each public mutator edits fields on the current object and then returns
 * copyState(), a new FeedState whose fields point at the same objects, so a caller can tell a
 * change happened because it gets a different instance back. Guard paths that find nothing to do
 * return `this` instead. Because the copy is shallow, in-place edits to shared HashMaps such as
 * channelFeedMap, commentMap or tempItems show up in the old state and the new one alike. Lookups
 * such as getFeedById walk the collections in a fixed order and end with bundleMap and tempItems.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date

import kotlin.Pair

import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.IJsonState
import drataren.android.framework.function.IAction1
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.feed.model.ChannelInfoModel
import drataren.workmates.kotlin.feed.model.CommentData
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.EmployeeFeedData
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedTranslateItem
import drataren.workmates.kotlin.feed.model.MissingBundleModel
import drataren.workmates.kotlin.feed.model.PendingScheduleCountModel
import drataren.workmates.kotlin.feed.model.PostingInfo
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.share.model.TranslateItem

class FeedState : IJsonState {
    /**
     * Feed used when the caller passes no company flag and no channel id (see getData);
     * companyFeed is used whenever isCompany is true.
     */
    var mainFeed = FeedData()
    var companyFeed = FeedData()
    /**
     * Replaced only through updateCensoredWords.
     */
    var censoredWords: String? = null

    var postingInfo = PostingInfo()
    /**
     * Reaction names in display order; updateTopReaction and updateReaction reorder them with
     * sortReaction against topReactions.
     */
    var reactions = arrayListOf<String>()
    /**
     * Most recently used reactions, newest first, filled by updateTopReaction.
     */
    var topReactions = arrayListOf<String>()

    /**
     * Announcement items split into main and search maps, plus bundleIds and lastDate; a null
     * lastDate makes the next CHANGED sync in updateAnnouncementFeed run as LATEST.
     */
    var announcements = MapFilterData<FeedItem>()
    /**
     * Loaded comments keyed by the post id they belong to.
     */
    var commentMap = HashMap<String, CommentData>()

    //Map feed channel
    var channelFeedMap = HashMap<String, FeedData>()
    /**
     * Replaced as a whole by updateBackgrounds.
     */
    var backgrounds = ImmutableList<KudosBackgroundItem>()

    /**
     * Receives the pending and scheduled counts when updatePendingScheduleCount gets no channel
     * id; per-channel counts go to channelInfos.
     */
    var companyInfo = ChannelInfoModel()

    /**
     * Favorite items; addFavoriteFeed rebuilds it and updateFavoriteFeed edits its main map for
     * local toggles.
     */
    var favoriteFeed = MapFilterData<FeedItem>()
    /**
     * Widget maps keyed by item id: updatePost, updateKudos, updateEvent and updateAnnounce
     * replace them whole, updateFeed patches them and deleteFeed removes entries.
     */
    var postMap = ImmutableMap<String, FeedItem>()
    var eventMap = ImmutableMap<String, FeedItem>()
    var kudosMap = ImmutableMap<String, FeedItem>()
    var announceMap = ImmutableMap<String, FeedItem>()

    var companyEventMap = ImmutableMap<String, FeedItem>()
    /**
     * Favorite toggles made locally and not yet confirmed by a sync; updateFavoriteFeed adds and
     * removes entries.
     */
    var pendingFavoriteMap = ImmutableMap<String, FeedItem>()
    var companyAnnounceMap = ImmutableMap<String, FeedItem>()
    /**
     * Per-channel counts, created on first use by updatePendingScheduleCount.
     */
    var channelInfos = ImmutableMap<String, ChannelInfoModel>()

    /**
     * Each flag turns true when its list arrives, empty lists included; nothing in this class sets
     * them back to false.
     */
    var postLoaded: Boolean = false
    var eventLoaded: Boolean = false
    var kudosLoaded: Boolean = false
    var announceLoaded: Boolean = false
    var companyEventLoaded: Boolean = false
    var companyAnnounceLoaded: Boolean = false

    /**
     * Every feed passed to updateFeed lands here, so getFeedById and getScheduleById can still
     * find it when no list holds it. Fields marked transient are skipped by serializers that honor
     * the JVM transient modifier.
     */
    @Transient
    var tempItems = HashMap<String, FeedItem>()

    /**
     * Emptied at the start of a LATEST sync in updateState and appended to by updateBundleMap.
     */
    @Transient
    var bundleMap = ImmutableMap<String, FeedItem>()

    /**
     * Paged feeds keyed by author id, filled by updateEmployeeData.
     */
    @Transient
    var employeeFeedMap = HashMap<String, EmployeeFeedData>()

    /**
     * Comments whose post has no entry in commentMap; getCommentById falls back to them.
     */
    @Transient
    var tempCommentItems = ImmutableMap<String, CommentItem>()

    @Transient
    var translateCommentItems = ImmutableMap<String, TranslateItem>()

    @Transient
    var translateFeedItems = ImmutableMap<String, FeedTranslateItem>()

    /**
     * Paged bundle lists keyed by bundle feed id, each with main and search maps; clearBundleFeed
     * drops them all.
     */
    @Transient
    var bundleFeedMap = ImmutableMap<String, MapFilterData<FeedItem>>()

    /**
     * Shallow copy: each field of the new state references the same object as here, transient
     * fields included, so the fresh instance carries everything even though nothing is cloned.
     */
    private fun copyState(): FeedState {
        val state = FeedState()
        state.postMap = this.postMap
        state.eventMap = this.eventMap
        state.kudosMap = this.kudosMap
        state.mainFeed = this.mainFeed
        state.tempItems = this.tempItems
        state.reactions = this.reactions
        state.bundleMap = this.bundleMap
        state.postLoaded = this.postLoaded
        state.commentMap = this.commentMap
        state.backgrounds = this.backgrounds
        state.companyInfo = this.companyInfo
        state.announceMap = this.announceMap
        state.companyFeed = this.companyFeed
        state.eventLoaded = this.eventLoaded
        state.kudosLoaded = this.kudosLoaded
        state.postingInfo = this.postingInfo
        state.favoriteFeed = this.favoriteFeed
        state.channelInfos = this.channelInfos
        state.topReactions = this.topReactions
        state.bundleFeedMap = this.bundleFeedMap
        state.announcements = this.announcements
        state.censoredWords = this.censoredWords
        state.announceLoaded = this.announceLoaded
        state.channelFeedMap = this.channelFeedMap
        state.employeeFeedMap = this.employeeFeedMap
        state.companyEventMap = this.companyEventMap
        state.tempCommentItems = this.tempCommentItems
        state.companyAnnounceMap = this.companyAnnounceMap
        state.companyEventLoaded = this.companyEventLoaded
        state.translateFeedItems = this.translateFeedItems
        state.pendingFavoriteMap = this.pendingFavoriteMap
        state.translateCommentItems = this.translateCommentItems
        state.companyAnnounceLoaded = this.companyAnnounceLoaded
        return state
    }

    /**
     * Puts the feed into the given map under its id, in place; a null feed or id is ignored.
     */
    private fun addFeed(feed: FeedItem?, map: HashMap<String, FeedItem>) {
        if (feed == null || feed.id == null)
            return

        map[feed.id!!] = feed
    }

    /**
     * Moves the entries of list that also appear in sort to just behind the first remaining entry,
     * in the order of sort. Example: list [A,B,C,D], sort [C,X,A]: C and A are pulled out, leaving
     * [B,D]; with two or more left they are inserted at index 1, giving [B,C,A,D]. If fewer than
     * two remain, the matches are appended. Both inputs are copied, so the caller's lists are
     * unchanged.
     */
    private fun sortReaction(list: ArrayList<String>, sort: ArrayList<String>): ArrayList<String> {
        val sortOrder = ArrayList(sort)
        val result = ArrayList(list)
        val matched = arrayListOf<String>()

        for (s in sortOrder) {
            if (result.contains(s)) {
                matched.add(s)
                result.remove(s)
            }
        }

        if (result.size < 2) {
            result.addAll(matched)
        } else {
            result.addAll(1, matched)
        }

        return result
    }

    /**
     * A null reaction or "ThumbsUp" changes nothing. The list drops its last entry only when it
     * holds more than five before the new one is put first, so it levels off at six: five becomes
     * six, and six becomes five then six again.
     */
    fun updateTopReaction(react: String?) {
        if (react != null && react != "ThumbsUp") {
            val temp = ArrayList(topReactions)

            if (temp.size > 5) temp.removeLastOrNull()

            temp.add(0, react)
            topReactions = temp
            // Reorders reactions right away so the recent ones move up near the front.
            reactions = sortReaction(reactions, temp)
        }
    }

    /**
     * Writes the changed feed into every place that may show it. The widget maps, announcements,
     * favorites, bundle lists, main and company feeds, the author's employee feed and the feed's
     * channel all get it. It is also stored in tempItems. A null feed or id returns `this`
     * untouched.
     */
    fun updateFeed(feed: FeedItem?): FeedState {
        if (feed == null || feed.id == null)
            return this

        val id = feed.id!!

        //Update feed maps
        postMap = postMap.update(id, feed)
        kudosMap = kudosMap.update(id, feed)
        eventMap = eventMap.update(id, feed)
        announceMap = announceMap.update(id, feed)
        companyEventMap = companyEventMap.update(id, feed)
        companyAnnounceMap = companyAnnounceMap.update(id, feed)

        //update accouncements
        if (announcements.main.containsKey(id)) {
            announcements.main[id] = feed
        }

        if (announcements.search.containsKey(id)) {
            announcements.search[id] = feed
        }

        //update favorite feed
        if (favoriteFeed.main.containsKey(id)) {
            // A clone keeps relatedBundlePosts cleared for the favorite copy only, without
            // touching the instance stored in the other collections.
            val item = feed.clone()
            item.relatedBundlePosts = null
            favoriteFeed.main[id] = item
        }

        if (favoriteFeed.search.containsKey(id)) {
            val item = feed.clone()
            item.relatedBundlePosts = null
            favoriteFeed.search[id] = item
        }

        //Update to bundle list
        for (entry in bundleFeedMap) {
            // Each bundle list is patched in place through FeedHelper, both its main and its
            // search map.
            FeedHelper.updateFeedItem(entry.value.main, feed, id)
            FeedHelper.updateFeedItem(entry.value.search, feed, id)
        }

        //update main feed list
        mainFeed = mainFeed.updateFeed(feed)
        // Company, channel and employee feeds get clones, so none of them share the instance that
        // mainFeed holds.
        companyFeed = companyFeed.updateFeed(feed.clone())

        //update related feed by channel
        feed.groupId?.let {
            // Only a channel that already has data is updated; no new channel entry is created
            // here.
            channelFeedMap[it]?.let { data ->
                channelFeedMap[it] = data.updateFeed(feed.clone())
            }
        }

        feed.authorId?.let {
            // Same rule for employee feeds: an author with no loaded feed is skipped.
            employeeFeedMap[it]?.let { data ->
                employeeFeedMap[it] = data.updateFeed(feed.clone())
            }
        }

        tempItems[id] = feed
        return this.copyState()
    }

    fun getBundleFeedById(id: String?): FeedItem? {
        return bundleMap[id]
    }

    /**
     * A pinned feed (non-null pinnedDate) is removed from tempItems and taken out of the company
     * feed and its channel through deleteBundleItem, with bundleMap passed along. mainFeed is left
     * as it is. An unpinned feed goes through the full updateFeed instead. A null feed or id
     * returns `this`.
     */
    fun updatePinFeed(feed: FeedItem?): FeedState {
        if (feed == null || feed.id == null)
            return this

        val id = feed.id!!

        if (feed.pinnedDate != null) {
            tempItems.remove(id)
            val groupId = feed.groupId

            companyFeed = companyFeed.deleteBundleItem(id, bundleMap)
            groupId?.let {
                channelFeedMap[it]?.let { data ->
                    channelFeedMap[it] = data.deleteBundleItem(id, bundleMap)
                }
            }
        } else {
            return updateFeed(feed)
        }

        return this.copyState()
    }

    fun updatePosting(posting: PostingInfo): FeedState {
        this.postingInfo = posting
        return this.copyState()
    }

    /**
     * Merges the list into bundleMap keyed by each item's id; a null or empty list returns `this`.
     */
    fun updateBundleMap(list: List<FeedItem>?): FeedState {
        if (list.isNullOrEmpty())
            return this

        bundleMap = bundleMap.addAll(list) { it?.id }
        return this.copyState()
    }

    /**
     * Replaces postMap with a map that FeedHelper.addSortOrder builds from the list and marks
     * posts as loaded. An empty list still gives an empty, loaded map; only null is ignored.
     * updateKudos below follows the same pattern.
     */
    fun updatePost(list: ArrayList<FeedItem>?): FeedState {
        if (list == null)
            return this

        val map = HashMap<String, FeedItem>()
        FeedHelper.addSortOrder(map, list)

        this.postMap = ImmutableMap(map)
        this.postLoaded = true
        return this.copyState()
    }

    fun updateKudos(list: ArrayList<FeedItem>?): FeedState {
        if (list == null)
            return this

        val map = HashMap<String, FeedItem>()
        FeedHelper.addSortOrder(map, list)

        this.kudosMap = ImmutableMap(map)
        this.kudosLoaded = true
        return this.copyState()
    }

    fun updateReaction(list: ArrayList<String>?): FeedState {
        if (list == null)
            return this

        // The incoming order is kept apart from the recent reactions, which sortReaction moves up
        // to just behind the first entry.
        reactions = sortReaction(list, topReactions)
        return this.copyState()
    }

    /**
     * Records a poll answer on the main and company feeds and on every channel and employee feed,
     * then on the tempItems copy. FeedHelper.updateSharePost also runs over tempItems for posts
     * that share this poll.
     */
    fun updatePoll(id: String?, answerId: String?): FeedState {
        mainFeed = mainFeed.updatePoll(id, answerId)
        companyFeed = companyFeed.updatePoll(id, answerId)

        for (entry in channelFeedMap) {
            channelFeedMap[entry.key] = entry.value.updatePoll(id, answerId)
        }

        for (entry in employeeFeedMap) {
            employeeFeedMap[entry.key] = entry.value.updatePoll(id, answerId)
        }

        FeedHelper.updatePollAnswer(tempItems[id], answerId)
        FeedHelper.updateSharePost(tempItems, id, answerId)
        return copyState()
    }

    /**
     * Search order: main feed, company feed, the given channel (only when channelId is set),
     * announcements (search before main), the widget maps, favorites (main before search),
     * employee feeds, bundle lists (search before main), then bundleMap and tempItems. The first
     * non-null hit wins, so a stale copy in a later source is never returned while an earlier one
     * has the id.
     */
    fun getFeedById(channelId: String?, id: String?): FeedItem? {
        var o = mainFeed.getFeedById(id)

        if (o == null)
            o = companyFeed.getFeedById(id)

        if (channelId != null && o == null)
            o = channelFeedMap[channelId]?.getFeedById(id)

        if (o == null)
            o = announcements.search[id] ?: announcements.main[id]

        if (o == null) {
            o = postMap[id]

            if (o == null) o = kudosMap[id]

            if (o == null) o = eventMap[id]

            if (o == null) o = announceMap[id]

            if (o == null) o = companyEventMap[id]

            if (o == null) o = companyAnnounceMap[id]

            if (o == null)
                o = favoriteFeed.main[id] ?: favoriteFeed.search[id]
        }

        if (o == null) {
            for (entry in employeeFeedMap) {
                // The elvis with continue skips employees without the id; the break stops at the
                // first one that has it.
                o = entry.value.getFeedById(id) ?: continue
                break
            }
        }

        if (o == null) {
            for (entry in bundleFeedMap) {
                o = entry.value.search[id] ?: entry.value.main[id]
                if (o != null) break
            }
        }

        return o ?: bundleMap[id] ?: tempItems[id]
    }

    /**
     * Removes search data by a numeric id from the company and main feeds and from the given
     * channel, if that channel is loaded.
     */
    fun deleteSearchData(channelId: String?, id: Long): FeedState {
        companyFeed = companyFeed.deleteSearchData(id)
        mainFeed = mainFeed.deleteSearchData(id)

        if (channelId != null) {
            channelFeedMap[channelId]?.let {
                channelFeedMap[channelId] = it.deleteSearchData(id)
            }
        }
        return copyState()
    }

    /**
     * Company wins over channel: with isCompany true, channelId is ignored. The channel case
     * returns null when that channel has no data.
     */
    fun getData(isCompany: Boolean, channelId: String?): FeedData? {
        return if (isCompany) companyFeed
        else if (channelId == null) mainFeed
        else channelFeedMap[channelId]
    }

    /**
     * Looks in the main feed, then the company feed, then the given channel, and falls back to
     * tempItems.
     */
    fun getScheduleById(channelId: String?, id: String?): FeedItem? {
        var o = mainFeed.getScheduleById(id)

        if (o == null)
            o = companyFeed.getScheduleById(id)

        if (channelId != null && o == null)
            o = channelFeedMap[channelId]?.getScheduleById(id)

        return o ?: tempItems[id]
    }

    /**
     * Routes the event list by target: company, main (channelId null) or a channel. Only the
     * company and main targets get a loaded flag. The channel case updates its widget events only
     * if that channel already has data. A null list returns `this`. updateAnnounce below uses the
     * same routing.
     */
    fun updateEvent(
        channelId: String?,
        isCompany: Boolean,
        list: ArrayList<FeedItem>?
    ): FeedState {
        if (list == null)
            return this

        val map = HashMap<String, FeedItem>()
        FeedHelper.addSortOrder(map, list)

        if (isCompany) {
            companyEventMap = ImmutableMap(map)
            companyEventLoaded = true
        } else {
            if (channelId == null) {
                eventMap = ImmutableMap(map)
                eventLoaded = true
            } else {
                channelFeedMap[channelId]?.let { data ->
                    channelFeedMap[channelId] = data.updateWidgetEvent(map)
                }
            }
        }

        return this.copyState()
    }

    fun updateAnnounce(
        channelId: String?,
        isCompany: Boolean,
        list: ArrayList<FeedItem>?
    ): FeedState {
        if (list == null)
            return this

        val map = HashMap<String, FeedItem>()
        FeedHelper.addSortOrder(map, list)

        if (isCompany) {
            companyAnnounceMap = ImmutableMap(map)
            companyAnnounceLoaded = true
        } else {
            if (channelId == null) {
                announceMap = ImmutableMap(map)
                announceLoaded = true
            } else {
                channelFeedMap[channelId]?.let { data ->
                    channelFeedMap[channelId] = data.updateWidgetAnnounce(map)
                }
            }
        }

        return this.copyState()
    }

    /**
     * Sends a sync result to the company feed, the main feed or a channel, creating empty channel
     * data when none exists. `act` is handed through untouched to FeedData.updateState.
     */
    fun updateState(
        isCompany: Boolean,
        channelId: String?,
        top: DetectModel<FeedItem>,
        feed: DetectModel<FeedItem>,
        type: SyncType,
        filterId: Long?,
        syncCode: Long?,
        code: Long,
        isSearch: Boolean,
        act: IAction1<Pair<ArrayList<MissingBundleModel>, Boolean>>
    ): FeedState {
        // A LATEST sync drops all collected bundle items before the target feed is rebuilt.
        if (type == SyncType.LATEST) {
            bundleMap = ImmutableMap()
        }

        if (isCompany) {
            companyFeed = companyFeed.updateState(
                top,
                feed,
                type,
                filterId,
                syncCode,
                code,
                isSearch,
                act
            )
        } else if (channelId == null) {
            mainFeed = mainFeed.updateState(
                top,
                feed,
                type,
                filterId,
                syncCode,
                code,
                isSearch,
                act
            )
        } else {
            val data = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = data.updateState(
                top,
                feed,
                type,
                filterId,
                syncCode,
                code,
                isSearch,
                act
            )
        }

        return this.copyState()
    }

    /**
     * Rebuilds announcements from a sync result.
     */
    fun updateAnnouncementFeed(
        data: DetectModel<FeedItem>,
        type: SyncType,
        filterId: Long?,
        code: Long,
        isSearch: Boolean
    ): FeedState {
        val newAnnouncements = MapFilterData<FeedItem>()
        // Before any announcement sync has set lastDate, a CHANGED request is run as LATEST, since
        // there is no earlier state to apply changes to.
        val syncType = if (type == SyncType.CHANGED && announcements.lastDate == null) {
            SyncType.LATEST
        } else {
            type
        }
        val isLatest = syncType == SyncType.LATEST

        //Update with body
        FeedHelper.updateBundles(
            isLatest,
            isSearch,
            filterId,
            data.items,
            announcements
        )

        //Update with added detect
        FeedHelper.updateBundles(
            isLatest,
            isSearch,
            filterId,
            data.changes?.added,
            announcements
        )

        //Update with updated detect
        FeedHelper.updateBundles(
            isLatest,
            isSearch,
            filterId,
            data.changes?.updated,
            announcements
        )

        //Update map data
        FeedHelper.updateMapFilter(
            newAnnouncements,
            announcements,
            data,
            syncType,
            filterId,
            code,
            isSearch
        )
        announcements = newAnnouncements
        return copyState()
    }

    /**
     * Routes a bundle refresh to the company, main or channel feed; unlike updateState, an unknown
     * channel is left alone rather than created.
     */
    fun refreshBundle(isCompany: Boolean, channelId: String?, syncCode: Long?): FeedState {
        if (isCompany) {
            companyFeed = companyFeed.refreshBundle(syncCode)
        } else if (channelId == null) {
            mainFeed = mainFeed.refreshBundle(syncCode)
        } else if (channelFeedMap.containsKey(channelId)) {
            channelFeedMap[channelId]?.let {
                channelFeedMap[channelId] = it.refreshBundle(syncCode)
            }
        }

        return copyState()
    }

    /**
     * Adds items the feed reported as missing to the company, main or channel feed, creating
     * channel data if needed.
     */
    fun addMissingFeed(
        isCompany: Boolean,
        channelId: String?,
        filterId: Long?,
        code: Long,
        isSearch: Boolean,
        list: List<FeedItem>?
    ): FeedState {
        if (isCompany) {
            companyFeed = companyFeed.addMissingFeed(
                filterId,
                code,
                isSearch,
                list
            )
        } else if (channelId == null) {
            mainFeed = mainFeed.addMissingFeed(
                filterId,
                code,
                isSearch,
                list
            )
        } else {
            val data = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = data.addMissingFeed(
                filterId,
                code,
                isSearch,
                list
            )
        }
        return copyState()
    }

    /**
     * Finishes publishing an announcement. A company announcement goes straight into
     * announcements.main. An unpublished one is removed from the main and company feeds, or from
     * its channel when it has a groupId. The pending placeholder tmpId is then cleared from the
     * channel, company and main feeds. The deleteItem and deletePending calls change their
     * FeedData in place; their results are not stored.
     */
    fun addAnnounceFeed(feed: FeedItem?, tmpId: String?): FeedState {
        if (feed != null && feed.isCompanyAnnouncement) {
            addFeed(feed, announcements.main)
        }

        if (feed != null && !feed.isPublished) {
            val groupId = feed.groupId
            if (groupId == null) {
                mainFeed.deleteItem(feed.id)
                companyFeed.deleteItem(feed.id)
            } else {
                channelFeedMap[groupId]?.deleteItem(feed.id)
            }
        }

        feed?.groupId?.let { channelFeedMap[it]?.deletePending(tmpId) }
        companyFeed.deletePending(tmpId)
        mainFeed.deletePending(tmpId)

        return copyState()
    }

    /**
     * Looks for a pending item in the main feed, then the company feed, then the given channel;
     * unlike getFeedById there is no tempItems fallback.
     */
    fun getPendingFeedById(channelId: String?, id: String?): FeedItem? {
        var o = mainFeed.getPendingItem(id)

        if (o == null)
            o = companyFeed.getPendingItem(id)

        if (channelId != null && o == null)
            o = channelFeedMap[channelId]?.getPendingItem(id)

        return o
    }

    /**
     * With a channel id, the pending feed goes only to that channel, created if missing; without
     * one, it goes to both the main and company feeds.
     */
    fun addPendingFeed(channelId: String?, feed: FeedItem?): FeedState {
        if (channelId != null) {
            val data = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = data.addPendingFeed(feed)
        } else {
            mainFeed = mainFeed.addPendingFeed(feed)
            companyFeed = companyFeed.addPendingFeed(feed)
        }

        return copyState()
    }

    /**
     * Looks in the post's loaded comments first, then in tempCommentItems.
     */
    fun getCommentById(feedId: String?, commentId: String?): CommentItem? {
        return commentMap[feedId]?.getCommentById(commentId) ?: tempCommentItems[commentId]
    }

    /**
     * Returns a new state only when CommentData reports a change. A post without loaded comments
     * or an unchanged like returns `this`, so callers see no update.
     */
    fun updateLikeComment(
        feedId: String?,
        commentId: String?
    ): FeedState {
        val changed = commentMap[feedId]?.updateLikeComment(commentId) ?: false

        return if (changed) copyState()
        else this
    }

    /**
     * A null post id or comment returns `this`; otherwise the pending comment joins the post's
     * comments, created if absent.
     */
    fun addPendingComment(feedId: String?, comment: CommentItem?): FeedState {
        if (feedId == null || comment == null)
            return this

        val data = commentMap[feedId] ?: CommentData()
        commentMap[feedId] = data.addPendingComment(comment)
        return copyState()
    }

    /**
     * A null channel id writes the counts into companyInfo in place. A channel id creates a
     * ChannelInfoModel when missing and then sets all three counts on it.
     */
    fun updatePendingScheduleCount(
        channelId: String?,
        model: PendingScheduleCountModel
    ): FeedState {
        if (channelId == null) {
            companyInfo.pendingCount = model.pendingPosts
            companyInfo.scheduleCount = model.scheduledPosts
            companyInfo.pendingCommentCount = model.pendingComments
        } else {
            if (!channelInfos.containsKey(channelId))
                channelInfos[channelId] = ChannelInfoModel()

            channelInfos[channelId]?.apply { pendingCount = model.pendingPosts }
            channelInfos[channelId]?.apply { scheduleCount = model.scheduledPosts }
            channelInfos[channelId]?.apply { pendingCommentCount = model.pendingComments }
        }
        return copyState()
    }

    /**
     * A null channel id goes to the company feed here, not the main feed.
     */
    fun updateRequestFeed(channelId: String?, feed: DetectModel<FeedItem>?): FeedState {
        if (feed == null)
            return this

        if (channelId == null) {
            companyFeed = companyFeed.updateRequestFeed(feed)
        } else {
            val data = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = data.updateRequestFeed(feed)
        }

        return copyState()
    }

    /**
     * The feed always goes into mainFeed. It also goes into its channel, created if missing, or
     * into the company feed as a clone when no channel is given. A company announcement is added
     * to announcements.main as well. tmpId is passed along so each FeedData can swap out its
     * placeholder.
     */
    fun addFeed(channelId: String?, feed: FeedItem?, tmpId: String? = null): FeedState {
        if (feed != null && feed.isCompanyAnnouncement) {
            addFeed(feed, announcements.main)
        }

        mainFeed = mainFeed.addFeed(feed, tmpId)

        if (channelId != null) {
            val data = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = data.addFeed(feed, tmpId)
        } else {
            companyFeed = companyFeed.addFeed(feed?.clone(), tmpId)
        }

        return copyState()
    }

    /**
     * Adds a page of an employee's posts. The entry is stored in the map before it is filled, so
     * the changes below happen on the stored object.
     */
    fun updateEmployeeData(
        employeeId: String,
        feed: PagingModel<FeedItem>,
        isRefresh: Boolean
    ): FeedState {
        val data = employeeFeedMap[employeeId] ?: EmployeeFeedData()
        employeeFeedMap[employeeId] = data

        // A refresh resets the existing data before the page is applied.
        if (isRefresh) data.reset()

        feed.items.forEach {
            // Items without an id are skipped; anchorId ends up as the id of the last item that
            // has one, which is where the next page starts.
            data.main[it.id ?: return@forEach] = it
            data.anchorId = it.id
        }

        data.hasMore = feed.itemsLeft
        return copyState()
    }

    /**
     * Adds a page to a bundle list: hasSearch chooses the search map, otherwise the main map. A
     * refresh starts from an empty map, and a later page copies the current one and overwrites
     * matching ids. The result is set as a new map object, and hasMore or hasSearchMore follows
     * itemsLeft.
     */
    fun updateBundleFeed(
        bundleFeedId: String,
        feed: PagingModel<FeedItem>,
        isRefresh: Boolean,
        hasSearch: Boolean
    ): FeedState {
        val data = bundleFeedMap[bundleFeedId] ?: MapFilterData()
        bundleFeedMap[bundleFeedId] = data

        if (hasSearch) {
            val map = if (isRefresh) HashMap() else HashMap(data.search)
            map.putAll(ShareHelper.toEntityMap(feed.items))

            data.hasSearchMore = feed.itemsLeft
            data.search = map
        } else {
            val map = if (isRefresh) HashMap() else HashMap(data.main)
            map.putAll(ShareHelper.toEntityMap(feed.items))

            data.hasMore = feed.itemsLeft
            data.main = map
        }

        return copyState()
    }

    /**
     * A null channel id applies the schedule data to the company feed; a channel id applies it
     * only if that channel has data. The update happens in place on the FeedData.
     */
    fun updateScheduleFeed(channelId: String?, feed: DetectModel<FeedItem>?): FeedState {
        if (feed == null)
            return this

        if (channelId == null) {
            companyFeed.updateScheduleFeed(feed)
        } else {
            channelFeedMap[channelId]?.updateScheduleFeed(feed)
        }

        return copyState()
    }

    /**
     * Stores the comment in its post's CommentData, created if absent, and refreshes
     * tempCommentItems only if it already holds that comment. A pending comment is also routed to
     * the moderation lists, on the company feed when channelId is null or names the company feed,
     * and otherwise on the channel. A null post id returns `this`.
     */
    fun updateComment(
        channelId: String?,
        feedId: String?,
        comment: CommentItem
    ): FeedState {
        if (feedId == null)
            return this

        val data = commentMap[feedId] ?: CommentData()
        commentMap[feedId] = data.updateComment(comment)

        if (tempCommentItems.containsKey(comment.id))
            tempCommentItems[comment.id!!] = comment

        if (comment.isPending) {
            if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
                companyFeed = companyFeed.updatePendingComment(comment)
            } else {
                val feedData = channelFeedMap[channelId] ?: FeedData()
                channelFeedMap[channelId] = feedData.updatePendingComment(comment)
            }
        }

        return copyState()
    }

    /**
     * Same routing as above for a page of pending comments; a null model returns `this`.
     */
    fun updatePendingComment(channelId: String? , model: PagingModel<CommentItem>?): FeedState {
        if (model == null)
            return this

        if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            companyFeed = companyFeed.updatePendingComment(model)
        } else {
            val feedData = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = feedData.updatePendingComment(model)
        }

        return copyState()
    }

    /**
     * A call with only two arguments resolves to the overload above, because Kotlin prefers a
     * candidate that needs no default values; this one runs when tmpId is given. Here a channel is
     * not created if missing, and without a channel the placeholder is dropped from mainFeed while
     * the feed goes only to companyFeed.
     */
    fun addPendingFeed(channelId: String?, feed: FeedItem?, tmpId: String? = null): FeedState {
        if (channelId != null) {
            channelFeedMap[channelId]?.addPendingFeed(feed, tmpId)
        } else {
            mainFeed.deletePendingItem(tmpId)
            companyFeed.addPendingFeed(feed, tmpId)
        }

        return copyState()
    }

    /**
     * Adds a scheduled feed to both the main and company feeds, or to its channel if that channel
     * has data; company announcements also go into announcements.main.
     */
    fun addScheduleFeed(channelId: String?, feed: FeedItem?, tmpId: String? = null): FeedState {
        if (feed != null && feed.isCompanyAnnouncement) {
            addFeed(feed, announcements.main)
        }

        if (channelId == null) {
            mainFeed.addScheduleFeed(feed, tmpId)
            companyFeed.addScheduleFeed(feed, tmpId)
        } else
            channelFeedMap[channelId]?.addScheduleFeed(feed, tmpId)

        return copyState()
    }

    /**
     * Applies a page of comments to the post id's CommentData, created if absent; reset and
     * repliedId are passed through unchanged.
     */
    fun updateComment(
        id: String?,
        repliedId: String?,
        model: PagingModel<CommentItem>?,
        reset: Boolean
    ): FeedState {
        if (id == null || model == null)
            return this

        val data = commentMap[id] ?: CommentData()
        commentMap[id] = data.update(model, reset, repliedId)
        return this.copyState()
    }

    /**
     * Removes a post by id from every collection that may hold it, then removes the pending
     * placeholder tmpId, if given, from the company, main and channel feeds.
     */
    fun deleteFeed(channelId: String?, id: String?, tmpId: String?, authorId: String?): FeedState {
        if (id != null) {
            tempItems.remove(id)

            // bundleMap loses the id before it is passed to the deleteBundleItem calls below, so
            // they see the map without it.
            bundleMap = bundleMap.delete(id)
            mainFeed = mainFeed.deleteBundleItem(id, bundleMap)
            companyFeed = companyFeed.deleteBundleItem(id, bundleMap)

            announcements.bundleIds = announcements.bundleIds.delete(id)
            // For each announcement map, FeedHelper works out a replacement item, if any, that
            // addAndDeleteItem puts in place of the deleted id. When that replacement's id is
            // already listed in bundleIds, its entry is set to point to itself.
            val newMain = FeedHelper.deleteBundleItem(id, bundleMap, announcements.main)
            announcements.main = FeedHelper.addAndDeleteItem(newMain, id, announcements.main)
            if (newMain != null && announcements.bundleIds.containsKey(newMain.id))
                announcements.bundleIds[newMain.id!!] = newMain.id

            val newSearch = FeedHelper.deleteBundleItem(id, bundleMap, announcements.search)
            announcements.search = FeedHelper.addAndDeleteItem(newSearch, id, announcements.search)
            if (newSearch != null && announcements.bundleIds.containsKey(newSearch.id))
                announcements.bundleIds[newSearch.id!!] = newSearch.id

            //Delete employee feed data
            authorId?.let {
                // The employee map is copied without the id rather than edited, so earlier
                // references to the old map keep their contents.
                employeeFeedMap[it]?.let { data ->
                    data.main = HashMap(data.main).apply { remove(id) }
                }
            }

            channelId?.let {
                channelFeedMap[it]?.let { data ->
                    channelFeedMap[it] = data.deleteItem(id)
                }
            }
            for (entry in bundleFeedMap) {
                entry.value.main = FeedHelper.deleteFeedItem(id, entry.value.main)
                entry.value.search = FeedHelper.deleteFeedItem(id, entry.value.search)
            }

            postMap = postMap.delete(id)
            kudosMap = kudosMap.delete(id)
            eventMap = eventMap.delete(id)
            announceMap = announceMap.delete(id)
            companyEventMap = companyEventMap.delete(id)
            companyAnnounceMap = companyAnnounceMap.delete(id)
        }

        if (tmpId != null) {
            companyFeed = companyFeed.deletePendingItem(tmpId)
            mainFeed = mainFeed.deletePendingItem(tmpId)
            channelId?.let {
                channelFeedMap[it]?.let { data ->
                    channelFeedMap[it] = data.deletePendingItem(tmpId)
                }
            }
        }

        return copyState()
    }

    /**
     * The comment is removed from its post's comments when feedId is given. It is removed from the
     * pending moderation list even when feedId is null, on the company feed or on the channel,
     * whose data is created if missing.
     */
    fun deleteComment(
        channelId: String?,
        feedId: String?,
        id: String?,
        tmpId: String?
    ): FeedState {
        if (feedId != null) {
            val data = commentMap[feedId]
            if (data != null) {
                commentMap[feedId] = data.deleteComment(id, tmpId)
            }
        }

        if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            companyFeed = companyFeed.deletePendingComment(id)
        } else {
            val feedData = channelFeedMap[channelId] ?: FeedData()
            channelFeedMap[channelId] = feedData.deletePendingComment(id)
        }

        return copyState()
    }

    /**
     * Drops the stored translation, bumps lastChanged to the current time in milliseconds, and
     * sends the feed through updateFeed so every list gets the changed item. A feed without id
     * returns `this`; updateFeedTranslation below does the reverse.
     */
    fun removeFeedTranslation(feed: FeedItem): FeedState {
        return feed.id?.let {
            translateFeedItems = translateFeedItems.delete(it)
            feed.lastChanged = Date().time
            updateFeed(feed)
        } ?: this
    }

    /**
     * If the post's comments are loaded, the comment updates the one already there. Otherwise it
     * is kept in tempCommentItems. A null comment or id returns `this`.
     */
    fun addTempCommentItem(comment: CommentItem?): FeedState {
        if (comment != null && comment.id != null) {
            val commentData = comment.postId?.let { commentMap[it] }

            if (comment.postId != null && commentData != null)
                commentMap[comment.postId!!] = commentData.updateExist(comment)
            else
                tempCommentItems[comment.id!!] = comment
            return copyState()
        }

        return this
    }

    fun updateFeedTranslation(feed: FeedItem, translate: FeedTranslateItem): FeedState {
        return feed.id?.let {
            translateFeedItems[it] = translate
            feed.lastChanged = Date().time
            updateFeed(feed)
        } ?: this
    }

    /**
     * Same pattern as the feed translations: the comment's translation entry changes, lastChanged
     * is bumped, and updateComment stores it. A comment without id returns `this`.
     */
    fun removeCommentTranslation(
        channelId: String?,
        feedId: String,
        comment: CommentItem
    ): FeedState {
        return comment.id?.let {
            translateCommentItems = translateCommentItems.delete(it)
            comment.lastChanged = Date().time
            updateComment(channelId, feedId, comment)
        } ?: this
    }

    fun updateCommentTranslation(
        channelId: String?,
        feedId: String,
        comment: CommentItem,
        translate: TranslateItem
    ): FeedState {
        return comment.id?.let {
            translateCommentItems[it] = translate
            comment.lastChanged = Date().time
            updateComment(channelId, feedId, comment)
        } ?: this
    }

    /**
     * Resets the main, company and every channel feed in place, and clears the announcement
     * bundles. Nulling lastDate makes the next CHANGED announcement sync run as LATEST. Employee
     * and bundle feeds are not touched.
     */
    fun refreshFeed(): FeedState {
        this.mainFeed.refreshFeed()
        this.companyFeed.refreshFeed()

        this.announcements.clearBundle()
        this.announcements.lastDate = null

        for (entry in channelFeedMap) {
            entry.value.refreshFeed()
        }

        return this.copyState()
    }

    fun updateBackgrounds(list: List<KudosBackgroundItem>?): FeedState {
        // Replaces the list as a whole; a null list is passed to ImmutableList as is.
        backgrounds = ImmutableList(list)
        return this.copyState()
    }

    /**
     * Merges a favorites sync into a fresh MapFilterData, then keeps only main entries whose
     * isFavorite is still true; the search map is not filtered. A null model returns `this`.
     */
    fun addFavoriteFeed(
        type: SyncType,
        model: DetectModel<FeedItem>?,
        filterId: Long?,
        code: Long,
        isSearch: Boolean
    ): FeedState {
        if (model == null)
            return this

        val data = MapFilterData<FeedItem>()
        FeedHelper.updateMapFilter(
            data, favoriteFeed, model, type, filterId, code, isSearch
        )

        //Keep only items still marked as favorite
        val map = HashMap<String, FeedItem>()
        for (entry in data.main) {
            if (entry.value.isFavorite)
                map[entry.key] = entry.value
        }
        data.main = map

        favoriteFeed = data
        return copyState()
    }

    /**
     * With isSynced, the server copy goes through updateFeed, and a pending toggle is cleared once
     * its isFavorite matches isAdd. Otherwise the toggle is applied locally: the favorites main
     * map is copied with the item added or removed, favoriteCreatedOn and isFavorite are set, and
     * the feed is recorded in pendingFavoriteMap. updateFeed's returned copy is discarded, but its
     * field changes are on this object, which copyState copies at the end.
     */
    fun updateFavoriteFeed(feed: FeedItem, isAdd: Boolean, isSynced: Boolean): FeedState {
        val id = feed.id ?: return this

        if (isSynced) {
            updateFeed(feed)
            pendingFavoriteMap.get(id)?.let {
                if (it.isFavorite == isAdd)
                    pendingFavoriteMap = pendingFavoriteMap.delete(id)
            }
        } else {
            if (!isAdd) {
                feed.favoriteCreatedOn = null
                val map = HashMap(this.favoriteFeed.main)
                map.remove(id)
                this.favoriteFeed.main = map
            } else {
                feed.favoriteCreatedOn = Date()
                val map = HashMap(this.favoriteFeed.main)
                map[id] = feed
                this.favoriteFeed.main = map
            }

            feed.isFavorite = isAdd
            updateFeed(feed)
            pendingFavoriteMap = pendingFavoriteMap.update(id, feed)
        }

        return this.copyState()
    }

    /**
     * Adds a signed delta to the comment count and clamps at zero, for example 1 plus -3 gives 0.
     * The bundleMap copy and the copy getFeedById finds are each changed once. The identity check
     * skips the second when getFeedById falls back to that same bundleMap item. A null result
     * leaves updateFeed to return `this`.
     */
    fun updateCommentCount(channelId: String?, id: String?, commentCount: Int): FeedState {
        val bundleFeed = getBundleFeedById(id)
        if (bundleFeed != null) {
            bundleFeed.commentCount += commentCount
            if (bundleFeed.commentCount < 0) bundleFeed.commentCount = 0
            bundleFeed.lastChanged = Date().time
        }

        val feed = getFeedById(channelId, id)
        if (feed != null && feed !== bundleFeed) {
            feed.commentCount += commentCount
            if (feed.commentCount < 0) feed.commentCount = 0
            feed.lastChanged = Date().time
        }

        return updateFeed(feed)
    }

    /**
     * Passes the new sync code to the company, main or an already loaded channel feed; a null code
     * returns `this`.
     */
    fun updateSync(
        isCompany: Boolean,
        channelId: String?,
        syncCode: Long?
    ): FeedState {
        if (syncCode == null)
            return this

        if (isCompany) {
            companyFeed = companyFeed.updateSync(syncCode)
        } else if (channelId == null) {
            mainFeed = mainFeed.updateSync(syncCode)
        } else if (channelFeedMap.containsKey(channelId)) {
            channelFeedMap[channelId]?.let {
                channelFeedMap[channelId] = it.updateSync(syncCode)
            }
        }

        return copyState()
    }

    fun updateCensoredWords(words: String?): FeedState {
        this.censoredWords = words

        return this.copyState()
    }

    /**
     * Drops every paged bundle list; bundleMap is left as it is.
     */
    fun clearBundleFeed(): FeedState {
        bundleFeedMap = ImmutableMap()
        return copyState()
    }
}
