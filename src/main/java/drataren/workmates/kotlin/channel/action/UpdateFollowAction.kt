/*
 * Records in ChannelState whether the user follows a channel, as a synchronous ChannelStore action
 * with no network call.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore

class UpdateFollowAction(
    private val channelId: String?,
    private val isFollow: Boolean
) :
    ActionBase<ChannelState>() {
    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * channelId and isFollow go to updateFollowChannel unchanged. A null state returns null.
     */
    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state?.updateFollowChannel(channelId, isFollow)
    }
}
