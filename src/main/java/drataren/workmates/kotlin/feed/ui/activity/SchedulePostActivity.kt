/*
 * Hosts SchedulePostFragment, giving it the schedule date from the intent, and passes a chosen
 * date back to the caller. The date travels under the ActivityHelper.date() key in each direction.
 * An activity result with RESULT_OK that reaches this activity's life cycle is copied into this
 * activity's own result, and then the activity finishes.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.io.Serializable
import java.util.Date
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.SchedulePostFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class SchedulePostActivity : ProcessActivity() {
    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)
        setContentView(R.layout.activity_empty)

        // -- Add fragment
        val schedule = intent.getSerializableExtra(ActivityHelper.date()) as? Date

        // The date, which may be null, is stored under the same key so the fragment can read the
        // current schedule.
        val arguments = Bundle()
        val fragment = SchedulePostFragment()
        fragment.arguments = arguments
        arguments.putSerializable(ActivityHelper.date(), schedule as Serializable?)
        ActivityHelper.addFragment(this as AppCompatActivity, fragment as FragmentBase, R.id.viewContent)
    }

    @SuppressLint("CheckResult")
    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)

        // The request code is not checked, so any RESULT_OK result ends the screen. A result
        // without a date extra returns a null date, and other result codes leave the activity
        // open.
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                val result = data.getSerializableExtra(ActivityHelper.date()) as? Date
                val intent = Intent()
                intent.putExtra(ActivityHelper.date(), result)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        /**
         * A null schedule is passed on as a missing date.
         */
        fun startActivityForResult(act: Activity, schedule: Date?, requestCode: Int) {
            val intent = Intent(act, SchedulePostActivity::class.java)
            intent.putExtra(ActivityHelper.date(), schedule)
            act.startActivityForResult(intent, requestCode)
        }
    }
}
