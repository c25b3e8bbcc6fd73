/*
 * Returns a function that builds the UI model for a feed detail screen, and it returns a model
 * even when the feed is missing.
 */
package drataren.workmates.kotlin.feed.store

import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

/**
 *  The feed detail feature output provider
 */
@Suppress("FunctionName")
internal fun FeedDetailUIProvider(
    channelId: String?, feedId: String?):
    (FeedState, EmployeeState, OrganizationState, PostRestrictModel) -> FeedUIModel =
{ f, e, o, info ->
    val item = f.getFeedById(channelId, feedId)?: FeedItem()
    val uiFeed = FeedUIModel(item, null, true)

    if (uiFeed.updateEmployee(e.employeeMap, f, o)) {
        // A missing feed becomes a blank FeedItem, and restriction info is applied only when
        // updateEmployee accepts the model.
        FeedHelper.updateRestriction(item.groupId, uiFeed, info)
    }

    uiFeed
}
