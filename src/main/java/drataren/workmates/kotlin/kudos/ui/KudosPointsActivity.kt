/*
 * Hosts KudosPointsFragment and hands it the launching intent's data bundle as its arguments.
 * Callers start it for a result with a DataParams extra under the shared request code. When a
 * result with that same request code comes back OK, the employee group id from the returned params
 * is passed on to the fragment.
 */
package drataren.workmates.kotlin.kudos.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class KudosPointsActivity : EmptyActivity() {
    companion object {
        fun startActivityForResult(activity: Activity, params: DataParams) {
            val intent = Intent(activity, KudosPointsActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            activity.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }

    /**
     * Set in onCreateContentView, which the result callback relies on having run before it uses
     * the fragment.
     */
    private lateinit var fragment: KudosPointsFragment

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        fragment = KudosPointsFragment()
        fragment.arguments = ActivityHelper.getDataBundle(intent)
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK
                    && requestCode == ActivityHelper.requestData()) {
                // Returned data without params falls back to a default DataParams, whose
                // employeeGroupId is then forwarded.
                val dataParams = ActivityHelper.getDataParams(data!!) ?: DataParams()
                fragment.updateEmployeeGroupId(dataParams.employeeGroupId)
            }
        }
    }
}
