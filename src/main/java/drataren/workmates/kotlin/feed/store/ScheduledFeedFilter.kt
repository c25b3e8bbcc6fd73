package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.feed.model.FeedItem

class ScheduledFeedFilter : IFunction1 {
    override fun call(t: Any?): Any? {
        // True only for unpublished items; null input gives false.
        return (t as FeedItem?)?.run { !this.isPublished } ?: false
    }
}
