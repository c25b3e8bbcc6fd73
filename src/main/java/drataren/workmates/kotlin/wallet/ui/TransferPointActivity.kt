/*
 * Hosts TransferPointFragment in an otherwise empty layout and passes the launch extras through to
 * it. A caller starts it through startActivityForResult with an employee id, a select flag, a
 * preset point count and a point ceiling. onCreateContentView copies these from the Intent into
 * the fragment's arguments under the same ActivityHelper keys. attachedLifeCycle registers a
 * result listener: when a child screen returns RESULT_OK under the requestClose code, this screen
 * reports RESULT_OK to its own caller and finishes.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class TransferPointActivity : ProcessActivity() {
    companion object {
        /**
         * Every extra is keyed by an ActivityHelper name, which onCreateContentView reads back;
         * employeeId may be null.
         */
        fun startActivityForResult(
            activity: Activity,
            employeeId: String?,
            isSelect: Boolean,
            points: Int,
            maxPoints: Int,
            requestCode: Int
        ) {
            val intent = Intent(activity, TransferPointActivity::class.java)
            intent.putExtra(ActivityHelper.employeeId(), employeeId)
            intent.putExtra(ActivityHelper.maxPoints(), maxPoints)
            intent.putExtra(ActivityHelper.points(), points)
            intent.putExtra(ActivityHelper.isSelect(), isSelect)
            activity.startActivityForResult(intent, requestCode)
        }
    }
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        // Missing extras fall back to 0 for both point values and to false for isSelect.
        val points = intent.getIntExtra(ActivityHelper.points(), 0)
        val maxPoints = intent.getIntExtra(ActivityHelper.maxPoints(), 0)
        val employeeId = intent.getStringExtra(ActivityHelper.employeeId())
        val isSelect = intent.getBooleanExtra(ActivityHelper.isSelect(), false)
        val args = Bundle()
        args.putInt(ActivityHelper.points(), points)
        args.putInt(ActivityHelper.maxPoints(), maxPoints)
        args.putBoolean(ActivityHelper.isSelect(), isSelect)
        args.putString(ActivityHelper.employeeId(), employeeId)

        val fragment = TransferPointFragment()
        fragment.arguments = args
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)

        // Results with any other request code, or with a non-OK result, are ignored and the screen
        // stays open.
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == ActivityHelper.requestClose()) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

}
