/*
 * Shows the user's favorites in three tabs: employees at index 0, posts at 1 and channels at 2,
 * each a fragment given the same favorite DataParams. onCreateContentView binds the views, hides
 * tabs according to settings, builds all three fragments and opens the starting tab. After that,
 * the tab buttons call switchFragment, which moves the indicators and replaces the content
 * fragment.
 */
package drataren.workmates.kotlin.favorite.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import drataren.workmates.R
import drataren.workmates.group.ui.MyGroupsListFragment
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment
import drataren.workmates.kotlin.favorite.model.FavoriteType
import drataren.workmates.kotlin.feed.ui.FeedFragment
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.activity.ProcessActivity
import drataren.workmates.shared.ui.view.MenuIndicatorView

class FavoriteActivity : ProcessActivity() {
    /**
     * Starts at -1 so the first switchFragment call never matches and always installs a fragment.
     */
    private var selectedIndex: Int = -1
    private lateinit var headerMenuView: View
    private lateinit var mnPost: MenuIndicatorView
    private lateinit var mnChannel: MenuIndicatorView
    private lateinit var mnEmployee: MenuIndicatorView
    private lateinit var favoriteHeaderView: BackHeaderView
    private lateinit var feedFragment: FeedFragment
    private lateinit var channelFragment: MyGroupsListFragment
    private lateinit var employeeFragment: FilterEmployeeFragment

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        val showFeed = SettingHelper.showFeed()
        val showChannel = SettingHelper.isWorkmatesEnabled()
        val dataParams = ActivityHelper.getDataParams(intent)

        mnPost = findViewById(R.id.mnPost)
        mnChannel = findViewById(R.id.mnChannel)
        mnEmployee = findViewById(R.id.mnEmployee)
        headerMenuView = findViewById(R.id.headerMenuView)
        favoriteHeaderView = findViewById(R.id.favoriteHeaderView)

        favoriteHeaderView.setBackAction {
            finish()
        }

        // These listeners read the lateinit fragments only on click, after the fragments below
        // have been assigned.
        mnPost.setOnClickListener {
            switchFragment(feedFragment, 1)
        }

        mnChannel.setOnClickListener {
            switchFragment(channelFragment, 2)
        }

        mnEmployee.setOnClickListener {
            switchFragment(employeeFragment, 0)
        }

        favoriteHeaderView.setTitle(getString(R.string.favorites))

        // The channel tab depends only on the workmates setting, while the post tab and the whole
        // menu bar show when either feed or channel is enabled.
        ShareHelper.visibleView(mnChannel, showChannel)
        ShareHelper.visibleView(mnPost, showFeed || showChannel)
        ShareHelper.visibleView(headerMenuView, showFeed || showChannel)

        val params = DataParams()
        params.isFavorite = true
        // The content gets header padding exactly when the menu bar above is visible.
        params.hasPaddingHeader = showFeed || showChannel

        feedFragment = FeedFragment().apply {
            arguments = ActivityHelper.getDataBundle(params)
        }

        channelFragment = MyGroupsListFragment().apply {
            arguments = ActivityHelper.getDataBundle(params)
        }

        employeeFragment = FilterEmployeeFragment().apply {
            arguments = ActivityHelper.getDataBundle(params)
        }

        // Opens the channel tab when the intent asks for CHANNEL; POST, EMPLOYEE or missing params
        // all start on the employee tab.
        switchFragment(if (dataParams?.favoriteType == FavoriteType.CHANNEL) channelFragment else employeeFragment, if (dataParams?.favoriteType == FavoriteType.CHANNEL) 2 else 0)
    }

    private fun switchFragment(fragment: Fragment, index: Int) {
        // Tapping the tab that is already selected does nothing, so the fragment is not replaced
        // again.
        if (selectedIndex == index) return

        selectedIndex = index
        mnPost.showIndicator(index == 1)
        mnChannel.showIndicator(index == 2)
        mnEmployee.showIndicator(index == 0)

        ActivityHelper.replaceFragment(this, fragment, R.id.contentView)
    }
}
