/*
 * Hosts the announcement feed: it inflates the empty layout and adds an AnnouncementFeedFragment
 * into that layout's viewContent container.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.AnnouncementFeedFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class AnnouncementActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        // Sets the layout that supplies the viewContent container the fragment is added into.
        setContentView(R.layout.activity_empty)
        ActivityHelper.addFragment(
            this,
            AnnouncementFeedFragment(), R.id.viewContent
        )
    }
}
