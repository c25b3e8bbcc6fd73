package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.group.model.GroupColor
import drataren.workmates.kotlin.share.helper.DateHelper

class ChannelUIModel(val channel: ChannelItem) : IChanged {
    var color: ChannelColorItem? = null

    /**
     * The later of the channel's and its color's change times, so a color assigned after
     * construction counts too.
     */
    override var lastChanged: Long = channel.lastChanged
        get() = DateHelper.maxTime(field, color?.lastChanged ?: 0L)

    var groupColor: GroupColor? = null
    var isExtra = false
}
