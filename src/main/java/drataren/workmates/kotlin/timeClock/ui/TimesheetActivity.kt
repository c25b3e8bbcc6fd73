/*
 * Hosts a TimesheetFragment and hands it the TimesheetParam received in the launch Intent as a
 * fragment argument. Callers use the companion startActivity, which writes the param under the
 * same ActivityHelper.timesheetParam() key that onCreateContentView reads back.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.timeClock.model.TimesheetParam
import drataren.workmates.shared.ui.activity.ProcessActivity

class TimesheetActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)
        val bundle = Bundle()
        val timesheetFragment = TimesheetFragment()
        // A missing or differently typed extra becomes null through as?, and that null is still
        // put into the arguments.
        val param = intent.getSerializableExtra(ActivityHelper.timesheetParam()) as? TimesheetParam
        // The bundle is attached before it is filled; the fragment keeps the same Bundle object,
        // so the later putSerializable is still visible to it.
        timesheetFragment.arguments = bundle
        bundle.putSerializable(ActivityHelper.timesheetParam(), param)
        ActivityHelper.addFragment(this, timesheetFragment, R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context, param: TimesheetParam?) {
            val intent = Intent(context, TimesheetActivity::class.java)
            intent.putExtra(ActivityHelper.timesheetParam(), param)
            context.startActivity(intent)
        }
    }
}
