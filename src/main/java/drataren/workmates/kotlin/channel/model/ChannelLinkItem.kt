package drataren.workmates.kotlin.channel.model

import java.io.Serializable
import java.util.Date
import drataren.android.framework.database.store.IChanged

/**
 * One link of a channel's link widget; resourceId names its preview image, if any.
 */
class ChannelLinkItem : IChanged, Serializable {
    var url: String? = null
    var title: String? = null
    var resourceId: String? = null

    @Transient
    override var lastChanged: Long = Date().time
}
