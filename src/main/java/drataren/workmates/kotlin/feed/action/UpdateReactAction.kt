/*
 * Applies the logged-in user's reaction to a post locally. The same update runs on the feed found
 * by channel and id and on the bundle feed with that id. The logged-in user ends up marked on only
 * the chosen type, since picking it clears any other type they had reacted with.
 */
package drataren.workmates.kotlin.feed.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import java.util.ArrayList
import java.util.Date

class UpdateReactAction(
	private val channelId: String?,
	private val feedId: String?,
	private val react: String?
) : ActionBase<FeedState>() {

	override fun applyChanged(state: FeedState?): FeedState? {
		val feed = state?.getFeedById(channelId, feedId)
		val activity = state?.getBundleFeedById(feedId)

		updateFeedReaction(feed)
		updateFeedReaction(activity)

		// The result of updateTopReaction is not used; only the state returned by updateFeed for
		// the channel feed is kept.
		state?.updateTopReaction(react)
		return state?.updateFeed(feed)
	}

	override fun getStore(): StoreBase<FeedState> {
		return StoreFactory.getStore(FeedStore::class.java)
	}

	private fun updateFeedReaction(feed: FeedItem?) {
		if (feed == null) return
		val reactions = feed.assignedReactions
		var isAdd = false
		var tmpReaction: Reaction? = null
		if (reactions != null) {
			for (item in reactions) {
				val valid = StringHelper.equals(item.reactionType, react)
				// Example: the user had Like (count 3) and picks Love (count 1). Like drops to 2
				// and Love rises to 2, so totalReactionCount is unchanged.
				if (!valid && item.isReactedByLoggedInUser) {
					// remove other logged in user react
					item.count -= 1
					feed.totalReactionCount -= 1
					item.isReactedByLoggedInUser = false
					tmpReaction = item
				}
				if (valid) {
					if (!item.isReactedByLoggedInUser) {
						// adding new
						feed.totalReactionCount += 1
						item.count += 1
					}
					item.isReactedByLoggedInUser = true
					isAdd = true
				}
			}
			// Only the last cleared reaction is tracked, and it is removed from the list only once
			// its count reaches zero.
			if (tmpReaction != null && tmpReaction.count == 0) {
				// remove old
				reactions.remove(tmpReaction)
			}
		}

		// If no existing item matched react, a new Reaction with count 1 is created and the total
		// rises by one. A null list is replaced by a new ArrayList.
		if (!isAdd) {
			// new react has not existing yet
			val assignedReactions = reactions ?: ArrayList()
			val reaction = Reaction()
			reaction.isReactedByLoggedInUser = true
			reaction.reactionType = react
			feed.totalReactionCount += 1
			reaction.count = 1
			// The add happens only when the list is an ArrayList. For another list type the list
			// stays as it was, though the total was already raised.
			if (assignedReactions is ArrayList) {
				assignedReactions.add(reaction)
			}
			feed.assignedReactions = assignedReactions
		}
		feed.lastChanged = Date().time
	}
}
