/*
 * Applies one ChannelItem to ChannelState's discover-channel data as a synchronous ChannelStore
 * action, with no network call.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore

class UpdateDiscoverChannelAction(private val item: ChannelItem?) :
    ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * The item, even if null, goes straight to updateDiscoverChannel. A null state returns null.
     */
    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.updateDiscoverChannel(item)
    }
}
