/*
 * Defines a synchronous ChannelStore action that is built from a channel id and a list of
 * PeopleLeave entries, with no network call.
 */
package drataren.workmates.kotlin.channel.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.channel.store.ChannelState
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.people.models.PeopleLeave

class UpdateEmployeeLeaveAction(private val channelId: String?, private val list: List<PeopleLeave>) :
    ActionBase<ChannelState>() {

    override fun getStore(): StoreBase<ChannelState> {
        return StoreFactory.getStore(ChannelStore::class.java)
    }

    /**
     * Returns the received state as it is, with no copy and no change. A null state stays null.
     */
    override fun applyChanged(state: ChannelState?): ChannelState? {
        return state
    }
}
