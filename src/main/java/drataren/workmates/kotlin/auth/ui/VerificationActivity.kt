/*
 * Opens a verification screen by forwarding a VerificationParam from the launching intent to a
 * VerificationEmailFragment in the empty layout's viewContent. The companion startActivity writes
 * the param under the same key that onCreateContentView reads back.
 */
package drataren.workmates.kotlin.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import drataren.workmates.R
import drataren.workmates.kotlin.auth.model.VerificationParam
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class VerificationActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        // A missing extra, or one of another type, gives null, which is still forwarded.
        val param =
            intent.getSerializableExtra(ActivityHelper.verificationParam()) as? VerificationParam

        val bundle = Bundle()
        val fragment = VerificationEmailFragment()
        // The bundle is attached before it is filled. The fragment still sees the param because it
        // holds the same Bundle object.
        fragment.arguments = bundle
        bundle.putSerializable(ActivityHelper.verificationParam(), param)

        // A fresh start adds the fragment; after recreation, restoreFragment is called instead.
        if (savedInstanceState == null) {
            ActivityHelper.addFragment(this as AppCompatActivity, fragment, R.id.viewContent)
        } else {
            ActivityHelper.restoreFragment(this, R.id.viewContent)
        }
    }

    companion object {
        fun startActivity(context: Context, param: VerificationParam) {
            val intent = Intent(context, VerificationActivity::class.java)
            intent.putExtra(ActivityHelper.verificationParam(), param)
            context.startActivity(intent)
        }
    }
}
