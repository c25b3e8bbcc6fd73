/*
 * Opens the time clock screen without extras and places a TimeClockFragment into viewContent of
 * the empty layout.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class TimeClockActivity : ProcessActivity() {

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        ActivityHelper.addFragment(this, TimeClockFragment(), R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context) {
            // Uses a plain startActivity, so no result comes back to the caller.
            context.startActivity(Intent(context, TimeClockActivity::class.java))
        }
    }
}
