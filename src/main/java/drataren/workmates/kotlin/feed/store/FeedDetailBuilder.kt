/*
 * Builds the UI model for one post, looked up by the channel and feed ids given at construction,
 * then fills in employee data from the employee, feed and organization states.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function3
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState

internal class FeedDetailBuilder(
    private val channelId: String?,
    private val feedId: String?
) : Function3<FeedState, EmployeeState, OrganizationState, FeedUIModel> {
    override fun invoke(f: FeedState, e: EmployeeState, o: OrganizationState): FeedUIModel {
        // A post that cannot be found becomes a blank FeedItem, so callers always get a model
        // rather than null.
        val feedItem = f.getFeedById(channelId, feedId) ?: FeedItem()
        val uiModel = FeedUIModel(feedItem, null, true)
        // The Boolean result of updateEmployee is ignored here, so the model is returned whether
        // or not the update succeeded.
        uiModel.updateEmployee(e.employeeMap, f, o)
        return uiModel
    }
}
