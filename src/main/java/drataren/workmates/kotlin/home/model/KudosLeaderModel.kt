/*
 * Folds one page of leaderboard items into running totals, keeping the top kudos count as gold and
 * the next lower count as silver. On refresh the item set is replaced; otherwise the page is
 * passed to the existing set's update.
 */
package drataren.workmates.kotlin.home.model

import java.io.Serializable
import drataren.android.framework.data.ImmutableSet
import drataren.workmates.kotlin.share.model.DetectModel

class KudosLeaderModel : Serializable {
    var goldCount = 0
    var silverCount = 0
    var itemsLeft = false
    var items = ImmutableSet<KudosLeaderItem>()
    fun updateItems(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean) {
        // Highest counts first, so gold is known before silver is picked
        val sortedItems = model.items.sortedByDescending { it.kudosCount }
        // Without this reset, a refresh would keep the gold and silver counts from earlier pages.
        if (isRefresh) {
            goldCount = 0
            silverCount = 0
        }
        for (item in sortedItems) {
            if (goldCount < item.kudosCount) goldCount = item.kudosCount
            // Silver must beat the current silver and stay strictly below gold. For example,
            // counts 9, 9, 5, 3 give gold 9 and silver 5.
            if (silverCount + 1 <= item.kudosCount && item.kudosCount < goldCount) {
                silverCount = item.kudosCount
            }
        }
        itemsLeft = model.itemsLeft
        items = if (isRefresh) ImmutableSet(model.items) else items.update(model.items)
    }
}
