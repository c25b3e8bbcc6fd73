/*
 * Hosts SetPasswordFragment and passes it the launching intent's data bundle. The companion
 * startActivity stores a DataParams under the key that ActivityHelper.getDataBundle reads back
 * here.
 */
package drataren.workmates.kotlin.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class SetPasswordActivity : EmptyActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        val fragment = SetPasswordFragment()
        fragment.arguments = ActivityHelper.getDataBundle(intent)
        // A fresh start adds the new fragment to viewContent. After recreation, restoreFragment is
        // called for the same container instead.
        if (savedInstanceState == null) {
            ActivityHelper.addFragment(this as AppCompatActivity, fragment, R.id.viewContent)
        } else {
            ActivityHelper.restoreFragment(this, R.id.viewContent)
        }
    }

    companion object {
        /**
         * Callers supply the DataParams that decide whether the fragment activates an account or
         * resets a password.
         */
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, SetPasswordActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }
    }
}
