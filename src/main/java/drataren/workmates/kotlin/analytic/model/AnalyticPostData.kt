/*
 * One queued upload batch: reach counts for several posts plus the optional time they were
 * tracked.
 */
package drataren.workmates.kotlin.analytic.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class AnalyticPostData(val postReachActions: ArrayList<AnalyticPostModel>, val trackedAt: Date? = null) : Serializable {
    override fun toString(): String {
        return "$postReachActions"
    }
}
