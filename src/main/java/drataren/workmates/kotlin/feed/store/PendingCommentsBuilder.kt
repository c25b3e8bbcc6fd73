/*
 * Builds the sorted list of locally pending comments for the company feed or for one channel,
 * marking each comment with membership and the channel id. When nothing is pending and sync is
 * false, three empty placeholder comments are returned instead.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function4
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.CommentItem
import drataren.workmates.kotlin.feed.model.CommentUIModel

internal class PendingCommentsBuilder(
    private val channelId: String?
) : Function4<FeedState, EmployeeState, ChannelUIModel, Boolean, Collection<CommentUIModel>> {
    override fun invoke(f: FeedState, e: EmployeeState, c: ChannelUIModel, sync: Boolean): Collection<CommentUIModel> {
        val uiComments = arrayListOf<CommentUIModel>()

        // Membership is assumed for the company feed or a null channel; in every other case the
        // channel model's isMember decides.
        val isMember = GroupHelper.isCompanyFeed(channelId) || channelId == null || c.channel.isMember
        val (data, map) = if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            f.companyFeed.run { Pair(this, this.pendingCommentMap) }
        } else {
            // A channel id with no entry in channelFeedMap leaves the map null, so no comments are
            // built.
            channelId.let { f.channelFeedMap[it] }.run { Pair(this, this?.pendingCommentMap) }
        }
        map?.apply {
            for (comment in this) {
                val uiComment = CommentUIModel(comment.value, isMember)
                // Only comments whose employee update succeeds are kept, although channelId is set
                // on every model either way.
                if (uiComment.updateEmployee(e.employeeMap, f)) {
                    uiComments.add(uiComment)
                }
                uiComment.channelId = channelId
            }
            // The result is sorted newest first, with the comment id as a tie breaker.
            uiComments.sortWith { o1, o2 -> CommentDateComparator(o1, o2) }
        }

        if (uiComments.isEmpty() && !sync) {
            for (i in 1..3) {
                val uiLoading = CommentUIModel(CommentItem(), false)
                uiLoading.isEmpty = true
                uiComments.add(uiLoading)
            }
        }

        return uiComments
    }
}
