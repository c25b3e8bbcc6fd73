package drataren.workmates.kotlin.share.helper

import android.content.Context
import drataren.workmates.group.ui.ChannelDetailActivity
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity

object SocialHelper {
    /**
     * Opens the post when postId is given (at its comments when commentId is given), else the
     * channel.
     */
    fun navigate(context: Context, groupId: String?, commentId: String? = null, repliedId: String? = null,
                 employeeId: String? = null, postId: String? = null, checkMember: Boolean = false) {
        if (postId != null) {
            FeedDetailActivity.startActivity(context, groupId, postId, commentId != null, false, checkMember)
        } else if (groupId != null) {
            ChannelDetailActivity.startActivity(context, groupId)
        }
    }
}
