/*
 * A serializable poll answer; order, vote count and own-vote flag default to zero or false.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PollAnswer : Serializable {
    var id: String? = null
    var content: String? = null
    var sortIndex: Int = 0
    var numberOfVotes: Int = 0
    var isLoggedInUserVoted: Boolean = false
}
