/*
 * Returns a function that turns the current stores into the display list for one channel's feed.
 * It returns an empty list for a filtered non-search view, for a channel the user may not see, or
 * when the store has no data for the channel. Otherwise the list holds pending items, then top
 * items (pin-bundled when unfiltered), then main items, all sorted together. Loading placeholders
 * are added last, based on the online flag, the sync state for syncCode and whether more data
 * remains.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date
import drataren.android.framework.function.IFunction1
import drataren.workmates.group.model.constants.GroupType
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.PostRestrictModel
import drataren.workmates.kotlin.org.store.OrganizationState

/**
 *  The channel feed output provider
 */
@Suppress("FunctionName")
internal fun ChannelFeedUIProvider(
    channelId: String,
    employee: Employee?,
    syncCode: Long
): (FeedState, EmployeeState, OrganizationState, FeedFilter, PostRestrictModel, Pair<Boolean, Date>) -> Collection<FeedUIModel> =
provider@{ f, e, o, filter, restrict, online ->
    val uiList = mutableListOf<FeedUIModel>()

    // A filter id without the search flag yields an empty list, so only the unfiltered view and
    // searches produce items here.
    if(filter.id != null && !filter.isSearch){
        return@provider uiList
    }

    // check permissions
    val channel = restrict.channelMap?.get(channelId)

    if(channel != null && !channel.isMember){
        // A channel absent from restrict.channelMap skips this check; a non-member channel passes
        // only if it is Open or the helper allows viewing closed and secret channels.
        if(channel.privacyType != GroupType.Open && ! ChannelHelper.canViewCloseSecretChannel()) {
            return@provider uiList
        }
    }

    // check the main data
    val data = f.getData(false, channelId)?: return@provider uiList

    val pendingCheck : IFunction1<FeedUIModel, Boolean> =
        ChannelFeedPendingCheck(e, f, o)

    FeedHelper.addPendingItem(
        uiList,
        data,
        filter,
        online,
        pendingCheck
    )


    // check the main data
    val isOriginal = filter.id == null

    FeedHelper.extractFeedModels(
        uiList,
        employee,
        filter,
        data.topState,
        e.employeeMap,
        o,
        f,
        restrict,
        isOriginal
    )

    // At this point the list holds only pending and top-state models, so bundling never sees
    // main-state items.
    if(isOriginal){
        FeedHelper.bundlePinPosts(uiList)
    }

    FeedHelper.extractFeedModels(
        uiList,
        employee,
        filter,
        data.mainState,
        e.employeeMap,
        o,
        f,
        restrict,
        isOriginal
    )

    // sort the data
    FeedHelper.sortFeedModels(
        uiList,
        true,
        isOriginal
    )

    // A missing syncMap entry gives null, which counts as online; only an explicit false marks the
    // channel offline.
    val offline = data.syncMap[syncCode] == false

    when {
        /// only show loading item for online mode
        uiList.isEmpty() && !offline -> {
            if (online.first) {
                // show loading several items
                uiList.addAll(
                    FeedHelper.getLoadingFeedItems(3, true)
                )
            } else {
                // show loading one items
                uiList.addAll(
                    FeedHelper.getLoadingFeedItems(1, false)
                )
            }
        }
        else -> {
            // has more data, add loading icon
            val type = if(uiList.size >= 2) {1} else {2}
            val hasMore =
                if(isOriginal){
                    data.mainState.hasMore
                }
                else{
                    // filter.id is non-null here because isOriginal is false; a search without an
                    // entry in searchList counts as having no more.
                    data.mainState.searchList.get(filter.id!!)?.hasSearchMore?: false
                }

            // The count is 1 when two or more models are listed, otherwise 2, so a single model
            // gets two trailing loading items.
            if(hasMore) {
                // show loading items
                uiList.addAll(FeedHelper.getLoadingFeedItems(type, true, null, 1000))
            }

            // Reached, for example, when offline with an empty list and hasMore false, so the view
            // still gets one placeholder.
            if(uiList.isEmpty()){
                // show loading items
                uiList.addAll(FeedHelper.getLoadingFeedItems(1, true, ""))
            }
        }
    }

    uiList
}
