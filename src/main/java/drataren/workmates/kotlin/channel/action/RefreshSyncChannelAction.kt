/*
 * Synchronous ChannelStore action with no network work. applyChanged calls refreshLastSync on the
 * current ChannelState and returns the result, leaving a null state as null.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore

class RefreshSyncChannelAction : ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.refreshLastSync()
    }
}
