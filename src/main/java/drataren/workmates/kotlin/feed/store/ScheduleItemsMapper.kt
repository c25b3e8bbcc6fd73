package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.feed.model.FeedData

class ScheduleItemsMapper : IFunction1 {
    override fun call(t: Any?): Any? {
        // A null FeedData gives null rather than an empty collection.
        return (t as FeedData?)?.run {
            this.scheduleItems
        }
    }
}
