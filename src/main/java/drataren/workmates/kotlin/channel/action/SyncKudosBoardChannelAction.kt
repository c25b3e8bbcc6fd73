/*
 * Supplies the channel parts of SyncKudosBoardAction: the ChannelStore, a leaderboard URL scoped
 * to channelId, the current monthly or all-time items read from that channel's widget info, and
 * the write-back through updateKudosLeader.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.data.ImmutableSet
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.kudos.action.SyncKudosBoardAction
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

/**
 * Channel leaderboard sync, kept in the channel's widget info.
 */
class SyncKudosBoardChannelAction(private val channelId: String, isMonth: Boolean, syncType: SyncType) :
    SyncKudosBoardAction<ChannelState>(isMonth, syncType) {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun getUrl(type: String, pageIndex: Int, pageSize: Int): String {
        return UrlHelper.kudosLeaderBoardUrl(channelId, type, pageIndex, pageSize)
    }

    override fun getItems(s: ChannelState?, isMonth: Boolean): ImmutableSet<KudosLeaderItem>? {
        val widgetInfo = s?.getWidgetInfo(channelId)
        // isMonth picks kudosMonths or kudosAllTime; a missing state, widget info or board gives
        // null.
        return (if (isMonth) widgetInfo?.kudosMonths else widgetInfo?.kudosAllTime)?.items
    }

    @Suppress("UNCHECKED_CAST")
    override fun applyAsyncChanged(state: ChannelState?, updated: DetectModel<KudosLeaderItem?>?): ChannelState? {
        // A null result leaves the state untouched.
        if (updated == null) return state

        // The unchecked cast drops the nullable element type, which the suppression silences; the
        // last argument is true only for a LATEST sync.
        return state?.updateKudosLeader(isMonth, channelId, updated as DetectModel<KudosLeaderItem>, syncType == SyncType.LATEST)
    }
}
