/*
 * Hosts the point-gift screen. The static launcher packs the employee id, points and max points
 * into an intent. onCreateContentView copies those extras into the arguments of a
 * CompleteTransferFragment placed in R.id.viewContent. Activity results delivered through the
 * lifecycle are then forwarded to that fragment, so the fragment field must be set before any
 * result arrives, or the lateinit access throws.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class CompleteTransferActivity : ProcessActivity() {

    companion object {
        /**
         * The caller gets this screen's outcome under requestCode, and a null employeeId is stored
         * as is.
         */
        fun startActivityForResult(activity: Activity, employeeId: String?, points: Int,
                                   maxPoints: Int, requestCode: Int) {
            val intent = Intent(activity, CompleteTransferActivity::class.java)
            intent.putExtra(ActivityHelper.employeeId(), employeeId)
            intent.putExtra(ActivityHelper.maxPoints(), maxPoints)
            intent.putExtra(ActivityHelper.points(), points)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var fragment: CompleteTransferFragment

    override fun onCreateContentView(savInsState: Bundle?) {
        super.onCreateContentView(savInsState)
        setContentView(R.layout.activity_empty)

        val bundle = Bundle()
        // A missing points or maxPoints extra reads back as 0, while a missing employeeId stays
        // null and is passed on unchanged.
        val points = intent.getIntExtra(ActivityHelper.points(), 0)
        val maxPoints = intent.getIntExtra(ActivityHelper.maxPoints(), 0)
        val employeeId = intent.getStringExtra(ActivityHelper.employeeId())
        bundle.putInt(ActivityHelper.points(), points)
        bundle.putInt(ActivityHelper.maxPoints(), maxPoints)
        bundle.putString(ActivityHelper.employeeId(), employeeId)

        fragment = CompleteTransferFragment()
        fragment.arguments = bundle
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)
        // The !! assertions throw if the lifecycle delivers a null request or result code, and the
        // intent is forwarded even when null.
        lifeCycle?.addOnActivityResult { integer: Int?, integer1: Int?, intent: Intent? ->
            fragment.updateActivityResult(integer!!, integer1!!, intent)
        }
    }

    override fun handleMessage(): Boolean {
        return false
    }
}
