/*
 * Serializable reach count for one post id, a single entry inside an upload batch.
 */
package drataren.workmates.kotlin.analytic.model

import java.io.Serializable

class AnalyticPostModel(val postId: String, val numberOfTimesReach: Int) : Serializable {
    override fun toString(): String {
        return "Id: $postId, Number: $numberOfTimesReach"
    }
}
