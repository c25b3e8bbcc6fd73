/*
 * A predicate that accepts only non-null feed items that are not yet published; a null item is
 * rejected.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.feed.model.FeedItem

class ScheduledFeedFilter : IFunction1<FeedItem?, Boolean> {
    override fun call(t: FeedItem?): Boolean {
        return t?.run { !this.isPublished } ?: false
    }
}
