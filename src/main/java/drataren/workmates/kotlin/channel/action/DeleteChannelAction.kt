/*
 * Synchronous ChannelStore action that removes a channel from ChannelState by calling leaveChannel
 * with the given id. No network request is made here.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore

class DeleteChannelAction(private val channelId: String?) : ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun applyChanged(state: ChannelState?): ChannelState? {
        // A null state is returned as null, and a null channelId is passed through unchanged.
        return state?.leaveChannel(channelId)
    }
}
