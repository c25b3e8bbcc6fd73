/*
 * Builds the announcement grid by merging locally created pending company announcements from the
 * main feed and from each channel feed with the announcements that
 * FeedHelper.extractAnnouncementFeed appends, then sorting them all. Afterwards the list is padded
 * with empty placeholder cells. When nothing was found and no sync is running, a blank grid is
 * added. When online with more pages to load, filler cells are added instead.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date
import kotlin.jvm.functions.Function7
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.AnnouncementFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.setting.store.SettingState
import drataren.workmates.kotlin.share.helper.DateHelper

/**
 * The employee is only handed to the extraction helper. columnSize is the grid width, and every
 * placeholder count below is derived from it.
 */
class AnnouncementFeedCombiner(private val employee: Employee?, private val columnSize: Int) :
    Function7<FeedState, EmployeeState, OrganizationState, SettingState, Boolean, Pair<Boolean, Date>, AnnouncementFilter, Collection<FeedUIModel>> {

    override fun invoke(
        feeds: FeedState,
        employees: EmployeeState,
        org: OrganizationState,
        setting: SettingState,
        isSyncing: Boolean,
        online: Pair<Boolean, Date>,
        filter: AnnouncementFilter
    ): Collection<FeedUIModel> {
        // Picks which of the two "has more" flags decides the online padding below.
        val isSearchState = filter.isSearch
        val feedUIModels = mutableListOf<FeedUIModel>()
        //pending company anno
        feeds.mainFeed.pendingItems?.forEach { feed ->
            if (feed.localCreateInfo != null && feed.isCompanyAnnouncement) {
                // Pending models take online.first as their third argument, while the placeholders
                // below pass true.
                FeedUIModel(feed, null, online.first).apply {
                    // lastChanged becomes the later of its own value and the online timestamp, so
                    // a newer connectivity time moves it forward.
                    lastChanged = DateHelper.maxTime(lastChanged, online.second.time)
                    // A pending item is kept only when updateEmployee returns true; otherwise it
                    // is dropped.
                    if (this.updateEmployee(employees.employeeMap, feeds, org)) {
                        feedUIModels.add(this)
                    }
                }
            }
        }
        //pending channel anno
        feeds.channelFeedMap.forEach { (_, channelFeed) ->
            channelFeed.pendingItems?.forEach { feed ->
                if (feed.localCreateInfo != null && feed.isCompanyAnnouncement) {
                    FeedUIModel(feed, null, online.first).apply {
                        lastChanged = DateHelper.maxTime(lastChanged, online.second.time)
                        if (this.updateEmployee(employees.employeeMap, feeds, org)) {
                            feedUIModels.add(this)
                        }
                    }
                }
            }
        }
        //extract announcement
        FeedHelper.extractAnnouncementFeed(
            feedUIModels,
            employee,
            filter,
            feeds.announcements,
            employees.employeeMap,
            org,
            feeds
        )
        // Sorting happens after every source is merged, so pending items are ordered together with
        // the extracted announcements.
        FeedHelper.sortFeedModels(feedUIModels)
        //add empty item
        if (feedUIModels.isEmpty() && !isSyncing) {
            // With columnSize 3 this adds six placeholders, numbered 1 to 6 by it + 1. While
            // isSyncing is true, an empty result stays empty.
            repeat(columnSize * 2) {
                feedUIModels.add(FeedUIModel(FeedHelper.emptyItem(it + 1), filter.search, true).apply {
                    isEmpty = true
                })
            }
        } else if (online.first && (isSearchState && feeds.announcements.hasSearchMore ||
                    !isSearchState && feeds.announcements.hasMore)
        ) {
            // Online with more pages, where search uses hasSearchMore, adds columnSize cells, or
            // the cells that fill the last row plus columnSize. For example, 7 items with
            // columnSize 3 adds 5. A columnSize of zero throws here.
            val remain = feedUIModels.size % columnSize
            val size = if (remain == 0) columnSize else (columnSize - remain) + columnSize
            repeat(size) {
                feedUIModels.add(FeedUIModel(FeedHelper.emptyItem(it + 1), filter.search, true).apply {
                    isEmpty = true
                })
            }
        }
        return feedUIModels
    }

}
