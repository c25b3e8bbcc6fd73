/*
 * Opens the detail screen of one feed post inside a FeedDetailFragment. The companion overloads
 * put the feed id, channel id and a DataParams into extras, plus some optional flags: hasComment,
 * showRequest and checkMember. onCreateContentView reads these back and merges them into a fresh
 * DataParams that becomes the fragment's arguments. Missing flags default to hasComment false,
 * checkMember true and showRequest false.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.FeedDetailFragment
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class FeedDetailActivity : EmptyActivity() {


    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        val dataParams = ActivityHelper.getDataParams(intent)
        val feedId = intent.getStringExtra(ActivityHelper.feedId())
        val channelId = intent.getStringExtra(ActivityHelper.channelId())
        val hasComment = intent.getBooleanExtra(ActivityHelper.hasComment(), false)
        // checkMember defaults to true, so only the six-argument startActivity overload can turn
        // it off.
        val checkMember = intent.getBooleanExtra(ActivityHelper.checkMember(), true)
        val showRequest = intent.getBooleanExtra(ActivityHelper.showRequest(), false)


        // Only the fields listed here are copied, and any other field of the incoming DataParams
        // is dropped. Feed id, channel id and the three flags come from their own extras, so they
        // replace whatever the incoming params held.
        val params = DataParams().apply {
            this.employeeId = dataParams?.employeeId
            this.feedId = feedId
            this.channelId = channelId
            this.notificationMessage = dataParams?.notificationMessage
            this.hasComment = hasComment
            this.employee = dataParams?.employee
            this.checkMember = checkMember
            this.showRequest = showRequest
            this.isTagged = dataParams?.isTagged
            this.enableComment = dataParams?.enableComment
            this.repliedId = dataParams?.repliedId
            this.editCommentId = dataParams?.editCommentId
            this.commentId = dataParams?.commentId
            this.notificationType = dataParams?.notificationType
            this.postOwnerId = dataParams?.postOwnerId
            this.repliedCommentOwnerId = dataParams?.repliedCommentOwnerId
        }

        val fragment = FeedDetailFragment().apply {
            arguments = ActivityHelper.getDataBundle(params)
        }
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    companion object {
        fun startActivity(
            context: Context,
            channelId: String?,
            feedId: String?,
            hasComment: Boolean
        ) {
            context.startActivity(
                getIntent(
                    context,
                    channelId,
                    feedId,
                    null,
                    hasComment
                )
            )
        }


        fun startActivity(
            context: Context,
            channelId: String?,
            feedId: String?,
            params: DataParams
        ) {
            context.startActivity(
                getIntent(
                    context,
                    channelId,
                    feedId,
                    params
                )
            )
        }


        /**
         * Adds a showRequest extra on top of the common intent. checkMember is left to its default
         * of true.
         */
        fun startActivity(
            context: Context,
            channelId: String?,
            feedId: String?,
            hasComment: Boolean,
            showRequest: Boolean
        ) {
            context.startActivity(
                getIntent(
                    context,
                    channelId,
                    feedId,
                    null,
                    hasComment
                ).apply {
                    putExtra(ActivityHelper.showRequest(), showRequest)
                })
        }


        fun startActivity(
            context: Context,
            channelId: String?,
            feedId: String?,
            hasComment: Boolean,
            showRequest: Boolean,
            checkMember: Boolean
        ) {
            context.startActivity(getIntent(context, channelId, feedId, null, hasComment).apply {
                putExtra(ActivityHelper.showRequest(), showRequest)
                putExtra(ActivityHelper.checkMember(), checkMember)
            })
        }


        /**
         * commentId is stored as editCommentId in the DataParams. Every startActivity overload
         * that calls this one passes null for it.
         */
        fun getIntent(
            context: Context,
            channelId: String?,
            feedId: String?,
            commentId: String?,
            hasComment: Boolean
        ): Intent {
            val params = DataParams().apply {
                this.editCommentId = commentId
            }

            return Intent(context, FeedDetailActivity::class.java).apply {
                putExtra(ActivityHelper.feedId(), feedId)
                putExtra(ActivityHelper.dataParams(), params)
                putExtra(ActivityHelper.channelId(), channelId)
                putExtra(ActivityHelper.hasComment(), hasComment)
            }
        }

        /**
         * No flag extras are added here. For this path the receiver therefore uses hasComment
         * false, checkMember true and showRequest false, whatever the passed params contain.
         */
        fun getIntent(
            context: Context,
            channelId: String?,
            feedId: String?,
            params: DataParams
        ): Intent {
            return Intent(context, FeedDetailActivity::class.java).apply {
                putExtra(ActivityHelper.channelId(), channelId)
                putExtra(ActivityHelper.dataParams(), params)
                putExtra(ActivityHelper.feedId(), feedId)
            }
        }
    }

}
