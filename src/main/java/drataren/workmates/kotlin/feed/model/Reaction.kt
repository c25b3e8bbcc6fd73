/*
 * Serializable reaction summary: count, author id, type and whether the logged-in user reacted.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class Reaction : Serializable {
    var count: Int = 0
    var authorId: String? = null
    var reactionType: String? = null
    var isReactedByLoggedInUser: Boolean = false
}
