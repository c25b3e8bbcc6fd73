/*
 * Serializable counts of pending posts, scheduled posts and pending comments.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PendingScheduleCountModel : Serializable {

    var pendingPosts: Int = 0
    var scheduledPosts: Int = 0
    var pendingComments: Int = 0

}
