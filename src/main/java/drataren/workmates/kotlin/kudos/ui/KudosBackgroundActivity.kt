/*
 * Hosts KudosBackgroundFragment in an empty layout, passing along the background id and name it
 * was started with. startActivityForResult opens it with a request code chosen by the caller.
 */
package drataren.workmates.kotlin.kudos.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class KudosBackgroundActivity : ProcessActivity() {

    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)
        setContentView(R.layout.activity_empty)

        // Either extra may be absent, in which case null is forwarded to the fragment.
        val bgId: String? = intent.getStringExtra(ActivityHelper.bgId())
        val bgName: String? = intent.getStringExtra(ActivityHelper.bgName())

        val args = Bundle()
        val f = KudosBackgroundFragment()
        args.putString(ActivityHelper.bgId(), bgId)
        args.putString(ActivityHelper.bgName(), bgName)
        f.arguments = args

        // The fragment goes into viewContent of activity_empty, so setContentView must run first.
        ActivityHelper.addFragment(this, f, R.id.viewContent)
    }

    companion object {
        fun startActivityForResult(activity: Activity, bgId: String?, bgName: String?, rCode: Int) {
            val intent = Intent(activity, KudosBackgroundActivity::class.java)
            intent.putExtra(ActivityHelper.bgId(), bgId)
            intent.putExtra(ActivityHelper.bgName(), bgName)
            activity.startActivityForResult(intent, rCode)
        }
    }
}
