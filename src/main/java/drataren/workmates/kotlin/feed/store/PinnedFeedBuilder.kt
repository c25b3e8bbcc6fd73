/*
 * Lists the pinned posts of the company feed (null channelId) or of one channel, using only that
 * feed's top state. Models are extracted with an empty filter and bundling enabled. Models without
 * a pinned date are then dropped, bundle display is switched off on every model, and the remaining
 * models are sorted.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function4
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

internal class PinnedFeedBuilder(
    private val channelId: String?
) : Function4<FeedState, EmployeeState, PostRestrictModel, OrganizationState, Collection<FeedUIModel>> {
    override fun invoke(
        feed: FeedState,
        employee: EmployeeState,
        restrict: PostRestrictModel,
        org: OrganizationState
    ): Collection<FeedUIModel> {
        val models = arrayListOf<FeedUIModel>()
        val topState = if (channelId == null) {
            feed.companyFeed.topState
        } else {
            // A channel with no entry yields a null top state, and the list stays empty.
            feed.channelFeedMap[channelId]?.topState
        }
        topState?.let {
            val removeModels = arrayListOf<FeedUIModel>()
            FeedHelper.extractFeedModels(models, null, FeedFilter(), it, employee.employeeMap, org, feed, restrict, true)
            for (model in models) {
                if (model.feed.pinnedDate == null) removeModels.add(model)
                model.showBundle = false
            }
            // Removal is done after the loop so that the list is not modified while it is being
            // iterated.
            models.removeAll(removeModels.toSet())
            FeedHelper.sortFeedModels(models, true, true)
        }
        return models
    }
}
