/*
 * Shows a FeedFragment configured by a DataParams passed through the intent. The companion stores
 * the params under the dataParams key. onCreateContentView reads them back, sets the fragment's
 * title and pin count, and passes them on as the fragment's arguments.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.FeedFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class BundleFeedActivity : ActivityBase() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_bundle_post)

        val feedFragment = FeedFragment()
        val dataParams = ActivityHelper.getDataParams(intent)
        // Both calls are null-safe, so when the intent carries no params the title and pin count
        // are passed as null.
        feedFragment.setTitleNumber(dataParams?.title, dataParams?.pinCount)
        // The arguments are set before the fragment is added, so they are in place when it is
        // created.
        feedFragment.arguments = ActivityHelper.getDataBundle(dataParams)
        ActivityHelper.addFragment(this, feedFragment, R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            context.startActivity(getIntent(context, params))
        }

        fun getIntent(context: Context, params: DataParams): Intent {
            return Intent(context, BundleFeedActivity::class.java).apply {
                putExtra(ActivityHelper.dataParams(), params)
            }
        }
    }
}
