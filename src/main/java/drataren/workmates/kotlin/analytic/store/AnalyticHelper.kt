/*
 * Collects post reach counts in memory and flushes them as one batch. The add methods bump a
 * per-id counter and stamp the current time in UTC, and the execute method snapshots and clears
 * that buffer before queuing it.
 */
package drataren.workmates.kotlin.analytic.store

import java.util.Date
import java.util.HashMap
import drataren.workmates.kotlin.analytic.action.AddAnalyticPostAction
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.shared.utilities.DateTimeHelper

object AnalyticHelper {
    private var reachDate: Date? = null
    private val postIdMap = HashMap<String, Int>()

    fun executeReachPost() {
        val date = reachDate
        // Copying and clearing before starting the action means reaches recorded afterwards go
        // into the next batch.
        val map = HashMap<String, Int>(postIdMap)
        reachDate = null
        postIdMap.clear()
        AddAnalyticPostAction(map, date).start()
    }

    fun addReachPost(item: FeedItem?) {
        val id = item?.id
        if (id == null || item?.isPublished != true) {
            return
        }
        reachDate = DateTimeHelper.localToUtc(Date())
        postIdMap[id] = (postIdMap[id] ?: 0) + 1
    }

    fun addReachPost(postIds: List<String>?) {
        if (postIds == null || postIds.isEmpty()) {
            return
        }
        // For ids a, a, b the map ends as a=2, b=1, and reachDate keeps only the latest time.
        postIds.forEach { id ->
            postIdMap[id] = (postIdMap[id] ?: 0) + 1
        }
        reachDate = DateTimeHelper.localToUtc(Date())
    }
}
