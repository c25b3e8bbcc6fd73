/*
 * Hosts OrganizationFragment in an empty layout and hands it the organization type and parameters
 * from the launching intent as fragment arguments. Callers launch it through the companion's
 * startActivityForResult, which writes both extras under the keys this activity reads back.
 */
package drataren.workmates.kotlin.employee.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.OrganizationParam
import drataren.workmates.kotlin.employee.model.OrganizationType
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class OrganizationActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        val fragment = OrganizationFragment()
        val bundle = Bundle()
        // Each extra is copied under the same ActivityHelper key, so the fragment reads it with
        // that key. A missing extra becomes a null argument.
        bundle.putSerializable(
            ActivityHelper.organizationType(),
            intent.getSerializableExtra(ActivityHelper.organizationType())
        )

        bundle.putSerializable(
            ActivityHelper.organizationParam(),
            intent.getSerializableExtra(ActivityHelper.organizationParam())
        )
        fragment.arguments = bundle
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    companion object {
        fun startActivityForResult(
            activity: Activity,
            type: OrganizationType,
            param: OrganizationParam,
            requestCode: Int
        ) {
            val intent = Intent(activity, OrganizationActivity::class.java)
            intent.putExtra(ActivityHelper.organizationParam(), param)
            intent.putExtra(ActivityHelper.organizationType(), type)
            // The result returns to the caller's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
