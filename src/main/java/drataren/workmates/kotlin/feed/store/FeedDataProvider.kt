/*
 * Returns a function that builds UI models for one channel's feed or for the company feed. The
 * caller's feedData picks which saved items to show, and checkPending picks which pending items to
 * include. Each model gets the online flag, is dropped if updateEmployee rejects it, and the
 * survivors are sorted by sortDesc.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date
import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.function.IFunction1
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedData
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.helper.DateHelper

/**
 *  The general feed output provider
 */
@Suppress("FunctionName")
internal fun FeedDataProvider(
    channelId: String?,
    feedData: IFunction1<in FeedData, ImmutableMap<String, FeedItem>?>?,
    checkPending: IFunction1<in FeedItem, Boolean>?,
    sortDesc: Boolean
): (FeedState, EmployeeState, OrganizationState, Pair<Boolean, Date>) -> Collection<FeedUIModel> =
{ f, e, o, online ->
    val uiList = mutableListOf<FeedUIModel>()

    // check the main data
    val data = if(!GroupHelper.isCompanyFeed(channelId)){
        // Any channelId that GroupHelper does not treat as the company feed is looked up in
        // channelFeedMap, which may have no entry for it.
        f.channelFeedMap[channelId]
    }
    else{
        f.companyFeed
    }

    if(data != null) {
        // A null selector or a null selection gives an empty map, which leaves only pending items.
        val items =
            feedData?.call(data)?: ImmutableMap<String, FeedItem>()

        // A null checkPending yields null, which is not true, so no pending items are added.
        data.pendingItems.forEach { item ->
            if (checkPending?.call(item) == true) {
                val feedUI = FeedUIModel(item, null, online.first)
                // Pending and saved items alike have lastChanged combined with online.second
                // through DateHelper.maxTime.
                feedUI.lastChanged =
                    DateHelper.maxTime(feedUI.lastChanged, online.second.time)

                if (feedUI.updateEmployee(e.employeeMap, f, o)) {
                    uiList.add(feedUI)
                }
            }
        }

        items.forEach { entry ->
            val feedUI = FeedUIModel(entry.value, null, online.first)
            feedUI.lastChanged =
                DateHelper.maxTime(feedUI.lastChanged, online.second.time)

            if(feedUI.updateEmployee(e.employeeMap, f, o)){
                uiList.add(feedUI)
            }
        }

        // sort the data
        FeedHelper.sortFeedModels(
            uiList,
            sortDesc
        )
    }

    uiList
}
