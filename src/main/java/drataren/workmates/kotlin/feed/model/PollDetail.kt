/*
 * Serializable holder of a poll's answers; the list may be null.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PollDetail : Serializable {
    var answers: List<PollAnswer>? = null
}
