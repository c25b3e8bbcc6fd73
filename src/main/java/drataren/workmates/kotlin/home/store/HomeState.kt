/*
 * Holds the home screen's kudos leaders, incomplete task count and leave data, with leave data
 * keyed by channel id. Each update method changes this instance and then returns a clone, so the
 * store receives a new object. The clone copies field references only, which means the returned
 * state shares its maps and kudos models with this one.
 */
package drataren.workmates.kotlin.home.store

import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.home.model.KudosLeaderModel
import drataren.workmates.kotlin.home.model.LeaveItem
import drataren.workmates.kotlin.home.model.LeaveModel
import drataren.workmates.kotlin.home.model.LeaveTimeModel
import drataren.workmates.kotlin.home.model.TodayLeaveModel
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.PagingModel

class HomeState : IJsonState {
    var month = KudosLeaderModel()
    var allTime = KudosLeaderModel()
    var incompleteTaskCount = 0
    var leaveMap = ImmutableMap<String, LeaveModel>()
    var todayLeaveMap = ImmutableMap<String, TodayLeaveModel>()

    fun updateIncompleteTaskCount(value: Int?): HomeState {
        incompleteTaskCount = value ?: 0
        return clone()
    }

    /**
     * A null model returns this unchanged with no clone; a null channelId falls back to the
     * company channel id.
     */
    fun updateTodayLeaveModel(channelId: String?, model: TodayLeaveModel?): HomeState {
        if (model == null) {
            return this
        }

        val id = channelId ?: ChannelHelper.getCompanyChannelId()
        todayLeaveMap = todayLeaveMap.add(id, model)
        return clone()
    }

    fun updateLeaveToday(channelId: String?, today: PagingModel<LeaveItem>?): HomeState {
        if (today == null) {
            return this
        }

        val id = channelId ?: ChannelHelper.getCompanyChannelId()
        // The existing LeaveModel is changed in place, so the upcoming list stored for the same
        // channel is kept.
        val model = leaveMap.get(id) ?: LeaveModel()
        model.today = today.items
        leaveMap = leaveMap.add(id, model)
        return clone()
    }

    fun updateLeaveUpcoming(channelId: String?, upcoming: PagingModel<LeaveTimeModel>?): HomeState {
        if (upcoming == null) {
            return this
        }

        val id = channelId ?: ChannelHelper.getCompanyChannelId()
        val model = leaveMap.get(id) ?: LeaveModel()
        model.upcoming = upcoming.items
        leaveMap = leaveMap.add(id, model)
        return clone()
    }

    /**
     * The month model is updated in place, and that same object is then shared with the clone.
     */
    fun updateKudosLeaderMonth(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean): HomeState {
        month.updateItems(model, isRefresh)
        return clone()
    }

    fun updateKudosLeaderAllTime(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean): HomeState {
        allTime.updateItems(model, isRefresh)
        return clone()
    }

    private fun clone(): HomeState {
        val state = HomeState()
        state.leaveMap = leaveMap
        state.todayLeaveMap = todayLeaveMap
        state.allTime = allTime
        state.month = month
        state.incompleteTaskCount = incompleteTaskCount
        return state
    }
}
