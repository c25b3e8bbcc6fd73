/*
 * Saves a channel's file sort settings in ChannelState, keeping the saved values for any setting
 * that is not given.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.model.SortModel
import drataren.workmates.kotlin.share.model.SortType

class UpdateSortFileAction(
    private val channelId: String?,
    private val type: SortType?,
    private val ascSort: Boolean?,
    private val showAsList: Boolean?,
) : ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * Each field resolves in order: the constructor argument, then the channel's current sort,
     * then a default of NAME, ascending, not list. Example: with no saved sort and only
     * ascSort=false given, the result is NAME, false, false. If the state is null, the model is
     * built but null is returned.
     */
    override fun applyChanged(state: ChannelState?): ChannelState? {
        val sortModel = SortModel()
        val currentSort = state?.getSortFile(channelId)
        sortModel.type = type ?: currentSort?.type ?: SortType.NAME
        sortModel.ascSort = ascSort ?: currentSort?.ascSort ?: true
        sortModel.showAsList = showAsList ?: currentSort?.showAsList ?: false
        return state?.updateSortFile(channelId, sortModel)
    }
}
