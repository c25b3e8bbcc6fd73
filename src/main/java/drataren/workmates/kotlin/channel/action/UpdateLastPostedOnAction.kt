/*
 * Stamps a channel's last-posted date in ChannelState as a synchronous ChannelStore action with no
 * network call.
 */
package drataren.workmates.kotlin.channel.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore

class UpdateLastPostedOnAction(
    private val channelId: String?,
    private val date: Date
) :
    ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * A null channelId means the company channel: ChannelHelper.getCompanyChannelId() supplies the
     * key, and the date is passed through unchanged.
     */
    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.updateLastPostedOn(channelId ?: ChannelHelper.getCompanyChannelId(), date)
    }
}
