/*
 * Returns a function that lists one employee's feed items from employeeFeedMap as UI models,
 * sorted by FeedHelper.sortFeedModels; an employee with no entry yields an empty list.
 */
package drataren.workmates.kotlin.feed.store

import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

/**
 *  The employee feed output provider
 */
@Suppress("FunctionName")
internal fun EmployeeFeedProvider(employeeId : String):
    (FeedState, EmployeeState, OrganizationState, PostRestrictModel) -> Collection<FeedUIModel> =
{ f, e, o, channels ->

    val models = mutableListOf<FeedUIModel>()
    val empFeeds = f.employeeFeedMap[employeeId]

    empFeeds?.main?.forEach { entry ->
        val uiFeed = FeedUIModel(entry.value, null)

        // Models that fail updateEmployee are dropped, so restrictions are applied only to items
        // that are listed.
        if(uiFeed.updateEmployee(e.employeeMap, f, o)){
            FeedHelper.updateRestriction(entry.value.groupId, uiFeed, channels)
            models.add(uiFeed)
        }
    }

    FeedHelper.sortFeedModels(models, true, false, true)
    models
}
