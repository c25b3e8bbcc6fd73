/*
 * Shows up to three sections: post requests, comment requests and scheduled posts. Each one is
 * turned on by a PendingParams flag and has its own fragment, built once in onCreateContentView.
 * When more than one section is on, a menu, header and separator are shown, and switchFragment
 * replaces the fragment in viewContent and moves the menu indicator. With at most one section on,
 * that fragment is added directly and the menu is hidden. Each fragment reports count changes
 * through a number action, which updates the badge on its menu item.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.feed.model.PendingParams
import drataren.workmates.kotlin.feed.ui.CommentFragment
import drataren.workmates.kotlin.feed.ui.FeedFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.activity.ProcessActivity
import drataren.workmates.shared.ui.view.MenuIndicatorView

class RequestFeedActivity : ProcessActivity() {

    /**
     * A value of -1 means no section has been chosen yet, so the first switchFragment call always
     * goes through. Positions are 0 for pending, 1 for comment and 2 for schedule.
     */
    private var selectedMenuIndex: Int = -1

    private lateinit var menuView: ViewGroup
    private lateinit var contentView: ViewGroup
    private lateinit var separateLineView: View
    private lateinit var headerView: BackHeaderView
    private lateinit var pendingView: MenuIndicatorView
    private lateinit var commentView: MenuIndicatorView
    private lateinit var scheduleView: MenuIndicatorView

    private var pendingFragment: FeedFragment? = null
    private var scheduleFragment: FeedFragment? = null
    private var commentFragment: CommentFragment? = null

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_request_feed)
        // A missing or wrongly typed extra falls back to a default PendingParams.
        val params = intent.getSerializableExtra(ActivityHelper.pendingParams()) as? PendingParams ?: PendingParams()

        menuView = findViewById(R.id.menuView)
        headerView = findViewById(R.id.headerView)
        commentView = findViewById(R.id.commentView)
        contentView = findViewById(R.id.viewContent)
        pendingView = findViewById(R.id.pendingView)
        scheduleView = findViewById(R.id.scheduleView)
        separateLineView = findViewById(R.id.separateLineView)

        // The number of enabled sections. It decides whether the menu is shown and whether
        // sections are switched or added directly.
        var count = 0
        if (params.hasComment) {
            count++

            val dataParams = DataParams()
            dataParams.channelId = params.channelId
            dataParams.isChannelAdmin = params.isAdmin

            commentFragment = CommentFragment()
            commentFragment?.setTitleNumber(getString(R.string.Comment_Requests), params.commentCount)
            commentFragment?.showHeader(params.isAdmin)
            commentFragment?.arguments = ActivityHelper.getDataBundle(dataParams)
        }

        if (params.hasPending) {
            count++

            val bundle = Bundle()
            // The pending fragment differs from the schedule fragment only by this flag; the
            // schedule fragment sets isSchedule.
            bundle.putBoolean("isRequest", true)
            bundle.putBoolean("isAdmin", params.isAdmin)
            bundle.putString("channelId", params.channelId)
            pendingFragment = FeedFragment()
            pendingFragment?.arguments = bundle
            pendingFragment?.setTitleNumber(getString(R.string.post_requests), params.pendingCount)
            pendingFragment?.showHeader(params.isAdmin)
        }

        if (params.hasSchedule) {
            count++

            val bundle = Bundle()
            bundle.putBoolean("isSchedule", true)
            bundle.putBoolean("isAdmin", params.isAdmin)
            bundle.putString("channelId", params.channelId)
            scheduleFragment = FeedFragment()
            scheduleFragment?.arguments = bundle
            scheduleFragment?.setTitleNumber(getString(R.string.Scheduled_Posts), params.scheduleCount)
            scheduleFragment?.showHeader(params.isAdmin)
        }

        headerView.setBackAction { finish() }

        // Badges are set for all three items, even for sections that are off.
        commentView.setNumber(params.commentCount)
        pendingView.setNumber(params.pendingCount)
        scheduleView.setNumber(params.scheduleCount)
        headerView.setTitle(getString(R.string.Pending_and_Scheduled_Items))
        ShareHelper.visibleView(menuView, count > 1)
        ShareHelper.visibleView(headerView, count > 1)
        ShareHelper.visibleView(separateLineView, count > 1)

        // Tapping a section that is off does nothing, because switchFragment returns when that
        // fragment is null.
        pendingView.setOnClickListener { switchFragment(0) }
        commentView.setOnClickListener { switchFragment(1) }
        scheduleView.setOnClickListener { switchFragment(2) }

        // A null count from a fragment is shown as 0 on the badge.
        commentFragment?.setNumberAction(object : IAction1<Int?> {
            override fun call(t: Int?) {
                val count = t ?: 0
                commentView.setNumber(count)
            }
        })

        pendingFragment?.setNumberAction(object : IAction1<Int?> {
            override fun call(t: Int?) {
                val count = t ?: 0
                pendingView.setNumber(count)
            }
        })

        scheduleFragment?.setNumberAction(object : IAction1<Int?> {
            override fun call(t: Int?) {
                val count = t ?: 0
                scheduleView.setNumber(count)
            }
        })

        // Opens the first section with a non-zero count, checking pending, then comment, then
        // schedule. If every count is zero, the first enabled section in that order is opened.
        if (count > 1) {
            // For example, with pending on but a count of 0 and a comment count of 3, the comment
            // section opens at position 1.
            if (params.pendingCount > 0) {
                switchFragment(0)
            } else if (params.commentCount > 0) {
                switchFragment(1)
            } else if (params.scheduleCount > 0) {
                switchFragment(2)
            } else {
                // For example, with pending off, comment and schedule on, and every count 0, this
                // picks position 1.
                switchFragment(if (pendingFragment != null) 0 else if (commentFragment != null) 1 else 2)
            }
        } else {
            // This path skips switchFragment, so selectedMenuIndex stays -1 and no indicator is
            // shown. If no section is on, nothing is added.
            pendingFragment?.let { ActivityHelper.addFragment(this, it, R.id.viewContent) }
            commentFragment?.let { ActivityHelper.addFragment(this, it, R.id.viewContent) }
            scheduleFragment?.let { ActivityHelper.addFragment(this, it, R.id.viewContent) }
        }
    }

    private fun switchFragment(position: Int) {
        // A repeated tap on the current section returns before any transaction starts.
        if (selectedMenuIndex == position) return
        val fragment = when (position) {
            0 -> pendingFragment
            1 -> commentFragment
            2 -> scheduleFragment
            else -> null
        } ?: return

        selectedMenuIndex = position
        pendingView.showIndicator(position == 0)
        commentView.showIndicator(position == 1)
        scheduleView.showIndicator(position == 2)

        // replace removes whatever fragment is in viewContent, so only one section is attached at
        // a time.
        supportFragmentManager.beginTransaction().replace(R.id.viewContent, fragment).commit()
    }

    companion object {

        fun startActivity(context: Context, params: PendingParams) {
            context.startActivity(getIntent(context, params))
        }

        /**
         * Builds the launch intent without starting it; startActivity above uses it as well.
         */
        fun getIntent(context: Context, params: PendingParams): Intent {
            val intent = Intent(context, RequestFeedActivity::class.java)
            intent.putExtra(ActivityHelper.pendingParams(), params)
            return intent
        }
    }
}
