/*
 * Collects posts awaiting approval for the company feed or for one channel. It first takes local
 * pending posts created with mustApproved, then the feed's request items. Each model has its
 * lastChanged combined with the online pair's time, is refreshed with employee data, and is kept
 * only if that refresh succeeds; the combined list is then sorted.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date
import kotlin.jvm.functions.Function5
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.model.ChannelItem
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.helper.DateHelper

internal class RequestFeedBuilder(
    private val channelId: String?,
    private val isRequest: Boolean
) : Function5<ChannelItem, FeedState, EmployeeState, OrganizationState, Pair<Boolean, Date>, Collection<FeedUIModel>> {
    override fun invoke(
        channel: ChannelItem,
        f: FeedState,
        e: EmployeeState,
        o: OrganizationState,
        online: Pair<Boolean, Date>
    ): Collection<FeedUIModel> {
        val feedUIItems = arrayListOf<FeedUIModel>()

        // A null or company channel id selects the company feed; an unknown channel id gives null
        // and an empty result.
        val feedData = if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            f.companyFeed
        } else {
            f.channelFeedMap[channelId]
        }
        feedData?.run {
            this.pendingItems.forEach {
                val localInfo = it.localCreateInfo
                // Pending posts without local create info, or not marked mustApproved, are
                // skipped.
                if (localInfo != null && localInfo.mustApproved) {
                    FeedUIModel(it, null, online.first).apply {
                        this.lastChanged = DateHelper.maxTime(this.lastChanged, online.second.time)
                        if (updateEmployee(e.employeeMap, f, o)) {
                            feedUIItems.add(this)
                        }
                    }
                }
            }

            for ((_, value) in this.requestItems) {
                FeedUIModel(value, null, online.first).apply {
                    this.lastChanged = DateHelper.maxTime(this.lastChanged, online.second.time)
                    // Commenting follows the channel settings and is off when the settings are
                    // absent.
                    this.commentEnabled = channel.settings?.isCommentingEnabled ?: false
                    if (updateEmployee(e.employeeMap, f, o)) {
                        feedUIItems.add(this)
                    }
                    // Only request items receive the builder's isRequest flag; pending posts never
                    // have showRequest set here.
                    this.showRequest = this@RequestFeedBuilder.isRequest
                }
            }

            FeedHelper.sortFeedModels(feedUIItems)
        }

        return feedUIItems
    }
}
