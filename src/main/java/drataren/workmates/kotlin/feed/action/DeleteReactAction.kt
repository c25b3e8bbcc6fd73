/*
 * Takes back the logged-in user's reaction on a feed post, locally only. It applies the change to
 * the post found by channel and feed id, and also to the bundled copy found by feed id alone. Both
 * objects are changed in place, but only the primary post is passed to updateFeed.
 */
package drataren.workmates.kotlin.feed.action

import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore

class DeleteReactAction(private val channelId: String?, private val feedId: String?) : ActionBase<FeedState>() {
    override fun getStore(): StoreBase<FeedState> {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        val item = state?.getFeedById(channelId, feedId)
        val relatedItem = state?.getBundleFeedById(feedId)
        deleteFeedReaction(item)
        deleteFeedReaction(relatedItem)
        // relatedItem gets no updateFeed call of its own and relies on the in-place changes made
        // above.
        return state?.updateFeed(item)
    }

    /**
     * Delete the react from the feed item that the user has already reacted
     *
     * @param item the feed item that this action is acted on
     */
    private fun deleteFeedReaction(item: FeedItem?) {
        if (item == null)
            // A missing item is skipped, so lastChanged stays untouched.
            return
        val assignedReactions = item.assignedReactions
        if (assignedReactions != null) {
            var remove: Reaction? = null
            for (reaction in assignedReactions) {
                // For each reaction flagged as the user's own, the reaction count and the item's
                // total drop by one. For example, counts of 3 and 5 become 2 and 4.
                if (reaction.isReactedByLoggedInUser) {
                    reaction.count = reaction.count - 1
                    item.totalReactionCount = item.totalReactionCount - 1
                    reaction.isReactedByLoggedInUser = false
                    if (reaction.count == 0)
                        // Once a count reaches 0 the reaction is marked for removal. remove keeps
                        // only the last such reaction found in the loop.
                        remove = reaction
                }
            }
            assignedReactions.remove(remove)
        }
        // This is stamped even when assignedReactions is null.
        item.lastChanged = Date().time
    }
}
