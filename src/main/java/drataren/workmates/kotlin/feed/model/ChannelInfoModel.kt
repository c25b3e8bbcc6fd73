/*
 * Serializable counters for pending, scheduled and pending-comment items, each starting at zero.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class ChannelInfoModel : Serializable {
    var pendingCount = 0
    var scheduleCount = 0
    var pendingCommentCount = 0
}
