/*
 * An activity that places a TimePeriodFragment into the viewContent container of the empty layout.
 * It passes activity results from its data-binding lifecycle on to that fragment.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class TimePeriodActivity : ProcessActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, TimePeriodActivity::class.java))
        }
    }

    /**
     * The result callback reads this field, so onCreateContentView must have assigned it before
     * any result arrives.
     */
    private lateinit var fragment: TimePeriodFragment

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        fragment = TimePeriodFragment()
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)
        // Every result is forwarded unchanged with its request code, result code and data. The
        // fragment decides which results it handles.
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            fragment.updateActivityResult(requestCode, resultCode, data)
        }
    }
}
