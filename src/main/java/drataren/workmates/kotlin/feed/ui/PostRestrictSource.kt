/*
 * Returns its input unchanged, updating the fragment's mustApprovedComment from the matching
 * channel as a side effect.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.feed.model.PostRestrictModel

internal class PostRestrictSource(private val fragment: FeedDetailFragment) :
    (PostRestrictModel) -> PostRestrictModel {
    override fun invoke(it: PostRestrictModel): PostRestrictModel {
        // Without a fragment channel id the company id is looked up; a null map gives a null
        // channel.
        val channel = it.channelMap?.run {
            get(fragment.channelId ?: GroupHelper.getCompanyId())
        }
        fragment.mustApprovedComment = ChannelHelper.mustApproveComment(channel)
        return it
    }

}
