/*
 * Holds the data behind a channel's widgets and hands out updated snapshots of it. Each update
 * method writes into this instance and then returns a shallow clone, so callers get a new
 * reference whose fields point at the same objects. Only hasWidget takes part in Java
 * serialization; every other field is transient.
 */
package drataren.workmates.kotlin.channel.model

import java.io.Serializable

import drataren.android.framework.data.ImmutableList
import drataren.workmates.home.model.CompanyEventModel
import drataren.workmates.home.model.HomeEventModel
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.home.model.KudosLeaderModel
import drataren.workmates.kotlin.share.model.DetectModel

class ChannelWidgetInfo : Serializable, Cloneable {

    /**
     * The only field kept when this object is serialized; it is set from the widget list in
     * updateWidget.
     */
    var hasWidget = false

    @Transient
    var kudosMonths = KudosLeaderModel()

    @Transient
    var kudosAllTime = KudosLeaderModel()

    @Transient
    var recentHires = ImmutableList<String>()

    @Transient
    var tags = ImmutableList<ChannelTagModel>()

    @Transient
    var eventModel = CompanyEventModel()

    @Transient
    var birthdays = ImmutableList<HomeEventModel>()

    @Transient
    var anniversaries = ImmutableList<HomeEventModel>()

    @Transient
    var widgets = ImmutableList<ChannelWidgetItem>()

    @Transient
    var recentFiles = ImmutableList<ChannelFileItem>()

    @Transient
    var anniversaryLoaded = false

    @Transient
    var birthdayLoaded = false

    override fun clone(): Any {
        return super.clone()
    }

    // Shallow copy of this object, or a fresh instance if the copy has another type
    private fun cloneData(): ChannelWidgetInfo {
        val obj = clone()
        return obj as? ChannelWidgetInfo ?: ChannelWidgetInfo()
    }

    /**
     * The leaderboard object is changed in place rather than replaced, so clones returned earlier
     * share it and also see the new items.
     */
    fun updateKudosLeaderMonth(model: DetectModel<KudosLeaderItem>, isRefresh : Boolean): ChannelWidgetInfo {
        kudosMonths.updateItems(model, isRefresh)
        return cloneData()
    }

    fun updateKudosLeaderAllTime(model: DetectModel<KudosLeaderItem>, isRefresh : Boolean): ChannelWidgetInfo {
        kudosAllTime.updateItems(model, isRefresh)
        return cloneData()
    }

    /**
     * Replaces the list reference, so clones returned earlier keep the old list.
     */
    fun updateRecentHire(list: List<String>): ChannelWidgetInfo{
        recentHires = ImmutableList(list)
        return cloneData()
    }

    fun updateTag(list: List<ChannelTagModel>): ChannelWidgetInfo{
        tags = ImmutableList(list)
        return cloneData()
    }

    fun updateEventModel(model: CompanyEventModel): ChannelWidgetInfo{
        eventModel = model
        return cloneData()
    }

    fun updateBirthday(list: List<HomeEventModel>): ChannelWidgetInfo{
        birthdays = ImmutableList(list)
        // Marks loading as done even for an empty list, which tells an empty result apart from one
        // not yet loaded.
        birthdayLoaded = true
        return cloneData()
    }

    fun updateWidget(list: List<ChannelWidgetItem>?): ChannelWidgetInfo{
        // True only for a non-null, non-empty list; a null list and an empty list both give false.
        hasWidget = list?.isNotEmpty() == true
        widgets = ImmutableList(list)
        return cloneData()
    }

    fun updateAnniversary(list: List<HomeEventModel>): ChannelWidgetInfo{
        anniversaries = ImmutableList(list)
        anniversaryLoaded = true
        return cloneData()
    }

    fun updateRecentFile(list: List<ChannelFileItem>): ChannelWidgetInfo{
        recentFiles = ImmutableList(list)
        return cloneData()
    }
}
