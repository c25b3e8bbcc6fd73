package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.group.model.GroupColor
import drataren.workmates.kotlin.share.helper.DateHelper

class ChannelUIModel(val channel: ChannelItem) : IChanged {
    var color: ChannelColorItem? = null

    /**
     * Computed once, while color is still null; assigning color later does not change it.
     */
    override var lastChanged: Long = DateHelper.maxTime(channel.lastChanged, color?.lastChanged ?: 0L)

    var groupColor: GroupColor? = null
    var isExtra = false
}
