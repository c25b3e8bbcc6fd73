/*
 * Assembles the main feed list from the feed, employee, restriction, organization, filter and
 * online states. Pending posts go in first, then top-state posts, then main-state posts, all
 * through FeedHelper, and the whole list is sorted at the end. Loading placeholder items are then
 * appended according to the sync and paging state. The constructor fixes three things: whether
 * this is the company feed, the employee used during extraction, and the sync code whose
 * completion is checked.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date
import kotlin.jvm.functions.Function6
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

internal class FeedListBuilder(
    private val isCompany: Boolean,
    private val employee: Employee?,
    private val syncCode: Long
) : Function6<FeedState, EmployeeState, PostRestrictModel, OrganizationState, FeedFilter, Pair<Boolean, Date>, Collection<FeedUIModel>> {
    override fun invoke(
        f: FeedState,
        e: EmployeeState,
        restrict: PostRestrictModel,
        o: OrganizationState,
        filter: FeedFilter,
        online: Pair<Boolean, Date>
    ): Collection<FeedUIModel> {
        val uiModels = arrayListOf<FeedUIModel>()

        // Only an unfiltered list or a search filter is built; any other filter id returns an
        // empty list.
        if (filter.id == null || filter.isSearch) {
            val feedData = f.getData(isCompany, null)
            if (feedData != null) {
                //First add all pending items
                FeedHelper.addPendingItem(uiModels, feedData, filter, online, FeedEmployeeUpdate1(e, f, o))

                // Outside the company feed, pending items from every channel are merged in as
                // well.
                if (!isCompany) {
                    //Add all pending items from channels
                    for (data in f.channelFeedMap) {
                        FeedHelper.addPendingItem(uiModels, data.value, filter, online, FeedEmployeeUpdate2(e, f, o))
                    }
                }

                //Extract feed models from top map
                val enableBundle = isCompany && filter.id == null
                // Bundling is enabled only for the unfiltered company feed. bundlePinPosts runs
                // after the top posts are added and before the main posts are added, so it acts
                // only on the pending and top items.
                FeedHelper.extractFeedModels(uiModels, employee, filter, feedData.topState, e.employeeMap, o, f, restrict, enableBundle)
                if (enableBundle) {
                    //Pin bundle posts
                    FeedHelper.bundlePinPosts(uiModels)
                }

                //Extract feed models from normal map
                FeedHelper.extractFeedModels(uiModels, employee, filter, feedData.mainState, e.employeeMap, o, f, restrict, enableBundle)

                //Sort feed models
                FeedHelper.sortFeedModels(uiModels, true, enableBundle)

                // syncCompleted is true only when the entry for syncCode is exactly false; a
                // missing entry or a true entry both leave it false.
                val syncCompleted = (feedData.syncMap[syncCode] == false)
                var isHasMore = false
                // When there is nothing to show and sync has not completed, placeholders stand in:
                // three items when online, one item when offline.
                if (uiModels.isEmpty() && !syncCompleted) {
                    if (online.first) {
                        uiModels.addAll(FeedHelper.getLoadingFeedItems(3, true))
                    } else {
                        uiModels.addAll(FeedHelper.getLoadingFeedItems(1, false))
                    }
                } else {
                    // The paging flag comes from the main state when unfiltered. For a search it
                    // comes from that filter id's search entry, and it is false if there is no
                    // entry.
                    isHasMore = if (filter.id == null) {
                        feedData.mainState.hasMore
                    } else {
                        feedData.mainState.searchList[filter.id]?.hasSearchMore ?: false
                    }
                    if (isHasMore) {
                        // When more pages exist, one loading item is appended after the sorted
                        // posts.
                        uiModels.addAll(FeedHelper.getLoadingFeedItems(1, true, null, 1000))
                    }

                    if (uiModels.isEmpty()) {
                        // This guarantees that the list is never empty once this branch runs.
                        uiModels.addAll(FeedHelper.getLoadingFeedItems(1, true, ""))
                    }
                }
            }
        }
        return uiModels
    }
}
