/*
 * Lists the posts gathered under one bundled-posts notification. It reads that notification's
 * entry in bundleFeedMap, using the main map or the search map, and turns each value into a UI
 * model with its author resolved and its group restriction applied. The models are returned
 * sorted.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function6
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.setting.store.SettingState

class BundledPostsCombiner(private val bundledPostsNotificationId: String) :
    Function6<FeedState, EmployeeState, OrganizationState, String, SettingState, PostRestrictModel, Collection<FeedUIModel>> {

    override fun invoke(
        feeds: FeedState,
        employee: EmployeeState,
        org: OrganizationState,
        filter: String,
        setting: SettingState,
        channels: PostRestrictModel
    ): Collection<FeedUIModel> {
        val bundledPost = mutableListOf<FeedUIModel>()
        // without a filter the main map is used, otherwise the search results
        val bundleFeedMap = if (StringHelper.isEmpty(filter)) feeds.bundleFeedMap[bundledPostsNotificationId]?.main else feeds.bundleFeedMap[bundledPostsNotificationId]?.search
        bundleFeedMap?.forEach { (_, value) ->
            FeedUIModel(value, filter).apply {
                if (this.updateEmployee(employee.employeeMap, feeds, org)) {
                    // The restriction uses each post's own groupId rather than a single fixed
                    // channel.
                    FeedHelper.updateRestriction(value.groupId, this, channels)
                    bundledPost.add(this)
                    showBundle = false
                }
            }
        }
        // The order of the map does not matter, because the result is sorted here.
        FeedHelper.sortFeedModels(bundledPost)
        return bundledPost
    }
}
