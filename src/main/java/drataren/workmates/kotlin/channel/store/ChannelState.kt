/*
 * Caches channel data as JSON-backed state: member channels, discoverable channels, favorites with
 * unsynced favorite changes, per-channel widget info, files grouped by channel and folder, file
 * sort settings and channel colors. Each update method changes fields on this instance and then
 * returns cloneState(), while null or unusable input returns this unchanged. Member channels live
 * in channelMap and non-members in discoverChannelMap; updateChannelItem moves a channel between
 * the two, and getChannelById checks channelMap first. The two sync timestamps come from the dates
 * of sync batches and are cleared by refreshLastSync.
 */
package drataren.workmates.kotlin.channel.store

import java.util.Date
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.JsonState
import drataren.android.framework.function.IFunction1
import drataren.workmates.home.model.CompanyEventModel
import drataren.workmates.home.model.HomeEventModel
import drataren.workmates.kotlin.channel.model.ChannelColorItem
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelInfo
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.model.ChannelTagModel
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SortModel

class ChannelState : JsonState<ChannelState>() {
    /**
     * Epoch millis of the last my-channel batch date, or null when that batch had no date or after
     * refreshLastSync.
     */
    var lastSyncChannel: Long? = null
    var lastSyncDiscoverChannel: Long? = null
    var hideChannelNotification: Boolean = true
    var favorites: ImmutableList<String?> = ImmutableList()
    var sortFiles: ImmutableMap<String, SortModel> = ImmutableMap()
    /**
     * Channel id (or "" when null) maps to folder id (or "" when null), which maps to that
     * folder's file list.
     */
    var files: ImmutableMap<String, ImmutableMap<String, ImmutableList<ChannelFileItem>>> = ImmutableMap()
    var channelMap: ImmutableMap<String, ChannelItem> = ImmutableMap()
    var channelInfoMap: ImmutableMap<String, ChannelInfo> = ImmutableMap()
    /**
     * Channel id to the favorite state (true add, false remove) that has not yet been confirmed;
     * ChannelStore replays these on init.
     */
    var pendingFavoriteMap: ImmutableMap<String, Boolean> = ImmutableMap()
    var discoverChannelMap: ImmutableMap<String, ChannelItem> = ImmutableMap()
    var widgetInfoMap: ImmutableMap<String, ChannelWidgetInfo> = ImmutableMap()
    var channelColorMap: ImmutableMap<String, ChannelColorItem> = ImmutableMap()

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Works on a new list built from favorites, so the id never appears twice and ends up first:
     * with [b, a], adding a gives [b], then [a, b].
     */
    private fun addFavorite(id: String?): ImmutableList<String?> {
        val newList: ImmutableList<String?> = ImmutableList(favorites)
        if (newList.contains(id)) {
            newList.remove(id)
        }
        if (newList.isEmpty()) newList.add(id) else newList.add(0, id)
        return newList
    }

    private fun updateLocalValue(item: ChannelItem) {
        // Keeps only the first value of the pair from ChannelHelper; this runs before a member
        // channel is stored in channelMap.
        item.localPostRestriction = ChannelHelper.getGroupPostRestriction(item.id, item.settings, item.memberType).first
    }

    /**
     * A null id is looked up under "", the same key updateSortFile writes with.
     */
    fun getSortFile(channelId: String?): SortModel? = sortFiles[channelId ?: ""]

    /**
     * A missing widget entry starts as an empty ChannelWidgetInfo; isMonth picks the monthly or
     * all-time leaderboard, and isRefresh is passed through unchanged.
     */
    fun updateKudosLeader(isMonth: Boolean, channelId: String?, model: DetectModel<KudosLeaderItem>, isRefresh: Boolean): ChannelState {
        if (channelId == null) return this

        var widgetInfo = widgetInfoMap[channelId]
        if (widgetInfo == null) {
            widgetInfo = ChannelWidgetInfo()
        }
        widgetInfo = when (isMonth) {
            true -> widgetInfo.updateKudosLeaderMonth(model, isRefresh)
            else -> widgetInfo.updateKudosLeaderAllTime(model, isRefresh)
        }
        widgetInfoMap = widgetInfoMap.add(channelId, widgetInfo)

        return cloneState()
    }

    fun getChannelById(channelId: String?): ChannelItem? {
        val item = channelMap[channelId]
        return if (item == null) discoverChannelMap[channelId] else item
    }

    /**
     * Replaces the whole list and leaves pendingFavoriteMap untouched.
     */
    fun updateFavorites(list: List<String>?): ChannelState {
        list ?: return this

        favorites = ImmutableList(list)
        return cloneState()
    }

    fun getWidgetInfo(channelId: String?): ChannelWidgetInfo? {
        return widgetInfoMap[channelId]
    }

    fun hideChannelNotification(value: Boolean): ChannelState {
        hideChannelNotification = value
        return cloneState()
    }

    /**
     * Finds the first file with this id in any folder of the channel, removes it from that
     * folder's list, and drops a folder entry whose key equals fileId.
     */
    fun deleteFile(channelId: String?, fileId: String): ChannelState {
        files[channelId ?: ""] ?: return this

        var searchKey: String? = null
        var removeItem: ChannelFileItem? = null
        // The inner break leaves only the folder loop, so the outer check is needed to stop at the
        // first match.
        for ((key, value) in files!![channelId ?: ""]!!) {
            for (item in value) {
                if (item.id == fileId) {
                    removeItem = item
                    searchKey = key
                    break
                }
            }
            if (removeItem != null) break
        }

        // Nothing matched, so the state is returned without calling cloneState().
        if (removeItem == null || searchKey == null) return this

        val listFile = files[channelId ?: ""]
        val channelFilePair = listFile!![searchKey]
        if (channelFilePair != null) listFile!![searchKey] = channelFilePair.delete(removeItem)

        if (listFile.containsKey(fileId)) {
            files[channelId ?: ""] = listFile.delete(fileId)
        }

        return cloneState()
    }

    fun updateSortFile(channelId: String?, update: SortModel): ChannelState {
        sortFiles[channelId ?: ""] = update

        return cloneState()
    }

    /**
     * The map is rebuilt from the list alone, keyed by each item's id, so colors missing from the
     * list are dropped.
     */
    fun updateChannelColor(list: ArrayList<ChannelColorItem>?): ChannelState {
        list ?: return this

        channelColorMap = ImmutableMap<String, ChannelColorItem>().addAll(list, object : IFunction1<ChannelColorItem?, String?> {
            override fun call(t: ChannelColorItem?): String? {
                return t?.id
            }
        })

        return cloneState()
    }

    /**
     * Like the other widget updates, this fetches or creates the channel's ChannelWidgetInfo,
     * applies the change and stores the result under the same channel id.
     */
    fun updateRecentHire(channelId: String?, list: List<String>?): ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = widgetInfo ?: ChannelWidgetInfo()

        widgetInfoMap = widgetInfoMap.add(channelId, widgetInfo.updateRecentHire(list))
        return cloneState()
    }

    /**
     * The given list replaces the stored list for that folder; a channel with no folders yet first
     * gets an empty folder map.
     */
    fun updateFiles(channelId: String?, folderId: String?, list: List<ChannelFileItem>?): ChannelState {
        list ?: return this

        var listFile: ImmutableMap<String, ImmutableList<ChannelFileItem>>? = files[channelId ?: ""]
        if (listFile == null) {
            listFile = ImmutableMap()
            files[channelId ?: ""] = listFile
        }

        files = files.add(channelId ?: "", listFile.add(folderId ?: "", ImmutableList(list)))

        return cloneState()
    }

    fun updateEventModel(channelId: String?, model: CompanyEventModel?): ChannelState {
        model ?: return this

        // Unlike updateRecentHire, the result goes straight into widgetInfoMap through a
        // MutableMap cast instead of reassigning the field.
        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = if (widgetInfo == null) ChannelWidgetInfo() else widgetInfo

        (widgetInfoMap as MutableMap<String?, ChannelWidgetInfo>).put(channelId, widgetInfo.updateEventModel(model))
        return cloneState()
    }

    fun updateBirthday(channelId: String?, list: List<HomeEventModel>?) : ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = if (widgetInfo == null) ChannelWidgetInfo() else widgetInfo

        (widgetInfoMap as MutableMap<String?, ChannelWidgetInfo>).put(channelId, widgetInfo.updateBirthday(list))
        return cloneState()
    }

    fun updateChannelTag(channelId: String?, list: List<ChannelTagModel>?): ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = widgetInfo ?: ChannelWidgetInfo()


        (widgetInfoMap!! as MutableMap<String?, ChannelWidgetInfo>)[channelId] = widgetInfo.updateTag(list)
        return cloneState()
    }

    fun updateRecentFile(channelId: String?, list: List<ChannelFileItem>?): ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = if (widgetInfo == null) ChannelWidgetInfo() else widgetInfo

        widgetInfoMap = widgetInfoMap.add(channelId, widgetInfo.updateRecentFile(list))

        return cloneState()
    }

    fun updateAnniversary(channelId: String?, list: List<HomeEventModel>?):ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = widgetInfo ?: ChannelWidgetInfo()

        (widgetInfoMap as MutableMap<String?, ChannelWidgetInfo>).put(channelId, widgetInfo.updateAnniversary(list))
        return cloneState()
    }

    /**
     * Example: with pending {c: true}, a synced (c, true) clears the entry, a synced (c, false)
     * keeps it, and an unsynced call overwrites it with isAdd.
     */
    fun updateFavoriteChannel(id: String?, isAdd: Boolean, isSynced: Boolean): ChannelState {
        favorites = if (!isAdd) favorites.delete(id) else addFavorite(id)

        // A synced change clears the matching pending entry; an unsynced one is kept as pending
        if (isSynced) {
            val pendingActions: Boolean? = pendingFavoriteMap[id]
            if (pendingActions != null && pendingActions == isAdd) {
                pendingFavoriteMap = pendingFavoriteMap.delete(id)
            }
        } else pendingFavoriteMap = pendingFavoriteMap.add(id, isAdd)

        return cloneState()
    }

    fun updateChannelWidget(channelId: String?, list: List<ChannelWidgetItem>?): ChannelState {
        list ?: return this

        var widgetInfo = widgetInfoMap[channelId]
        widgetInfo = if (widgetInfo == null) ChannelWidgetInfo() else widgetInfo

        (widgetInfoMap as MutableMap<String?, ChannelWidgetInfo>).put(channelId, widgetInfo.updateWidget(list))
        return cloneState()
    }

    /**
     * isReset starts from an empty map, so discover channels missing from this batch are dropped;
     * deleted items and items the user is a member of are removed, and the rest are inserted.
     */
    fun updateDiscoverChannel(pair: Pair<Date?, ArrayList<ChannelItem>>?, isReset: Boolean): ChannelState {
        pair ?: return this

        val channelMap: ImmutableMap<String, ChannelItem> = when (isReset) {
            true -> ImmutableMap()
            else -> ImmutableMap(discoverChannelMap)
        }
        for (item in pair.second) {
            // This sets the company channel id on the incoming item itself.
            if (item.id == null) item.id = ChannelHelper.getCompanyChannelId()
            val id = item.id ?: continue

            when (item.isDeleted || item.isMember) {
                true -> channelMap.remove(id)
                else -> channelMap[id] = item
            }
        }

        // A null batch date clears the timestamp instead of keeping the old one.
        lastSyncDiscoverChannel = pair.first?.time
        discoverChannelMap = channelMap
        return cloneState()
    }

    /**
     * Mirrors updateDiscoverChannel for member channels: deleted or non-member items are removed,
     * and kept items get their post restriction computed first.
     */
    fun updateMyChannel(pair: Pair<Date?, ArrayList<ChannelItem>>?, isReset: Boolean): ChannelState {
        pair ?: return this

        val channelMap: ImmutableMap<String, ChannelItem> = when (isReset) {
            true -> ImmutableMap()
            else -> ImmutableMap(channelMap)
        }
        for (item in pair.second) {
            if (item.id == null) item.id = ChannelHelper.getCompanyChannelId()
            val id = item.id ?: continue

            when (item.isDeleted || !item.isMember) {
                true -> channelMap.remove(id)
                else -> {
                    updateLocalValue(item)
                    channelMap[id] = item
                }
            }
        }

        //Update last sync channel
        lastSyncChannel = pair.first?.time
        // this is needed because the local channelMap shadows the property.
        this.channelMap = channelMap

        return cloneState()
    }

    fun updateChannelInfo(id: String, info: ChannelInfo?): ChannelState {
        info ?: return this

        this.channelInfoMap = channelInfoMap.add(id, info)
        return cloneState()
    }

    /**
     * A model without an id is ignored; membership decides which of the two maps holds the
     * channel, and it is removed from the other.
     */
    fun updateChannelItem(model: ChannelItem?): ChannelState {
        model ?: return this
        val channelId = model.id ?: return this

        //Update model data
        if (model.isMember) {
            updateLocalValue(model)
            channelMap = channelMap.add(channelId, model)

            //Remove channel item from discovery tab
            discoverChannelMap = discoverChannelMap.delete(channelId)
        } else {
            //Remove from my tab
            channelMap = channelMap.delete(channelId)

            //Add value to discovery
            discoverChannelMap = discoverChannelMap.add(channelId, model)
        }

        return cloneState()
    }

    /**
     * Only channelMap is searched, and the stored item is changed in place; cloneState() runs even
     * when no channel matches.
     */
    fun updateFollowChannel(channelId: String?, isFollow: Boolean): ChannelState {
        channelId ?: return this

        //Update item
        val item = channelMap[channelId]
        item?.let {
            it.isFollowing = isFollow
        }

        return cloneState()
    }

    /**
     * The channel is not moved into discoverChannelMap here.
     */
    fun leaveChannel(channelId: String?): ChannelState {
        channelId ?: return this

        //Remove channel item
        channelMap = channelMap.delete(channelId)
        return cloneState()
    }

    // Add new item only
    fun updateDiscoverChannel(item: ChannelItem?): ChannelState {
        // The key comes from ChannelHelper.getChannelId(item.id), not item.id directly.
        item ?: return this

        //Add new value
        val channelId = ChannelHelper.getChannelId(item.id)
        this.discoverChannelMap = discoverChannelMap.add(channelId, item)
        return cloneState()
    }

    /**
     * Clears both markers, as if no sync had run.
     */
    fun refreshLastSync(): ChannelState {
        lastSyncChannel = null
        lastSyncDiscoverChannel = null

        return cloneState()
    }

    fun updateLastPostedOn(id: String, date: Date?): ChannelState {
        // Only member channels are updated, in place; an unknown id returns this unchanged.
        val item = channelMap[id] ?: return this
        item.lastPostedOn = date

        return cloneState()
    }

}
