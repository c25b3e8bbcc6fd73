/*
 * Serializable channel id with nullable announcement and published flags.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class ExtraFeedInfo : Serializable {
    var channelId: String? = null
    var isAnnouncement: Boolean? = null
    var isPublished:Boolean? = null
}
