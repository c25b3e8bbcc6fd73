/*
 * Hosts the period picker for a caller that wants a result. The caller's current period id travels
 * as an intent extra keyed by ActivityHelper.id(). It is copied into the fragment's arguments
 * under that same key. The fragment is then placed into viewContent of the empty layout.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class SelectPeriodActivity : ProcessActivity() {

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        val bundle = Bundle()
        val fragment = SelectPeriodFragment()
        // The extra and the argument share one key, so SelectPeriodFragment.onInitArguments finds
        // the id; a null periodId is passed on as null.
        bundle.putString(ActivityHelper.id(), intent.getStringExtra(ActivityHelper.id()))
        fragment.arguments = bundle
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    companion object {
        /**
         * The picked period comes back to the caller's onActivityResult under requestCode.
         */
        fun startActivityForResult(activity: Activity, periodId: String?, requestCode: Int) {
            val intent = Intent(activity, SelectPeriodActivity::class.java)
            intent.putExtra(ActivityHelper.id(), periodId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
