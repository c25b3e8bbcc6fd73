/*
 * Serializable holder of a channel id with pending, scheduled and comment counts, their flags and
 * admin status.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PendingParams : Serializable {

    var channelId: String? = null
    var pendingCount: Int = 0
    var scheduleCount: Int = 0
    var commentCount: Int = 0
    var hasPending: Boolean = false
    var hasSchedule: Boolean = false
    var hasComment: Boolean = false
    var isAdmin: Boolean = false
    
}
