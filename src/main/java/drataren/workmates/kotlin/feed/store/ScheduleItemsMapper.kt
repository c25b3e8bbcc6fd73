/*
 * Maps feed data to its scheduled-items map as a one-argument function, passing null through when
 * the data is null.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.android.framework.data.ImmutableMap
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.model.FeedItem

class ScheduleItemsMapper : IFunction1<FeedData?, ImmutableMap<String, FeedItem>?> {
    override fun call(t: FeedData?): ImmutableMap<String, FeedItem>? {
        return t?.run {
            this.scheduleItems
        }
    }
}
