/*
 * Applies the logged-in user's going answer for an event post to the feed state. The post is
 * looked up by channel and the result's postId, its event details are adjusted locally, and the
 * item is written back.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.RatingHelper
import drataren.workmates.social.timeline.store.actions.GoingEventAction
import java.util.Date

class UpdateEventAction(
    private val channelId: String?,
    private val result: GoingEventAction.GoingEventResult?
) : ActionBase<FeedState>() {

    override fun applyChanged(state: FeedState?): FeedState? {
        val feedItem = state?.getFeedById(channelId, result?.postId)
        // When the feed, its event details or the result is missing, applyChanged returns null
        // instead of a state.
        return if (updateEvent(feedItem)) state?.updateFeed(feedItem) else null
    }

    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    private fun updateEvent(item: FeedItem?): Boolean {
        val event = item?.eventDetails
        if (event != null && result != null) {
            // Attending always adds one to attendeesCount and calls RatingHelper.updateRating,
            // without checking whether the user was already attending.
            if (result.type === GoingEventAction.GoingType.Attending) {
                event.attendeesCount += 1
                RatingHelper.updateRating()
                event.isLoggedInUserAttending = "Attending"
            } else {
                // The count drops only if the stored answer was exactly Attending. For example, 5
                // attendees and a switch from Attending to NotAttending gives 4, while a switch
                // from NotAttending to None keeps 5.
                if (StringHelper.equals(event.isLoggedInUserAttending, "Attending")) {
                    event.attendeesCount -= 1
                }
                // GoingType.None clears the answer to null. Every other non-Attending type stores
                // NotAttending.
                event.isLoggedInUserAttending =
                    if (result.type === GoingEventAction.GoingType.None) null else "NotAttending"
            }
            item?.lastChanged = Date().time
            return true
        }
        return false
    }
}
