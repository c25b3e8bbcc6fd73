/*
 * Hosts a TimesheetDetailsFragment for one timesheet id and lets that fragment decide whether a
 * back press may close the screen. The companion startActivity stores the id under
 * ActivityHelper.id(), which onCreateContentView copies into the fragment's arguments.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class TimesheetDetailActivity : ProcessActivity() {
    /**
     * Assigned in onCreateContentView and read by onBackPressedCallback, so it must be created
     * before any back press is handled.
     */
    private lateinit var fragment : TimesheetDetailsFragment
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)
        val bundle = Bundle()
        val id = intent.getStringExtra(ActivityHelper.id())
        fragment = TimesheetDetailsFragment()
        fragment.arguments = bundle
        bundle.putString(ActivityHelper.id(), id)
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun onBackPressedCallback() {
        // Back finishes the activity only when the fragment's canClose() returns true; otherwise
        // this callback does nothing.
        if(fragment.canClose()) finish()
    }

    companion object {
        fun startActivity(context: Context, id: String?) {
            val intent = Intent(context, TimesheetDetailActivity::class.java)
            // A null id is passed through unchanged and reaches the fragment as a null string
            // argument.
            intent.putExtra(ActivityHelper.id(), id)
            context.startActivity(intent)
        }
    }
}
