/*
 * Hosts a single ChangeAccountFragment in R.id.viewContent. The DataParams that startActivity puts
 * in the launch intent are handed on to that fragment as its arguments.
 */
package drataren.workmates.kotlin.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class ChangeAccountActivity : EmptyActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        // On first creation a new fragment is added with the intent's data bundle. On recreation
        // the existing fragment is restored instead, so no second copy is added.
        if (savedInstanceState == null) {
            ActivityHelper.addFragment(this, ChangeAccountFragment().apply {
                arguments = ActivityHelper.getDataBundle(intent)
            }, R.id.viewContent)
        } else {
            ActivityHelper.restoreFragment(this, R.id.viewContent)
        }
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, ChangeAccountActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }
    }
}
