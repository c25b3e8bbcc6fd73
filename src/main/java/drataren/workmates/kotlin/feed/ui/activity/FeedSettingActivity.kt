/*
 * Hosts a PostSettingFragment built from the DataParams in the intent, and forwards notification
 * text that comes back from a child screen. attachedLifeCycle registers a result listener. When a
 * result arrives with the requestData code and RESULT_OK, the listener reads a DataParams from it
 * and passes its notificationSmsText to the fragment. The fragment is a lateinit property assigned
 * in onCreateContentView, so a result reaching the listener earlier would throw on access. The
 * companion starts the screen either plainly or for a result.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.PostSettingFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.activity.ProcessActivity

class FeedSettingActivity : ProcessActivity() {
    private lateinit var fragment: PostSettingFragment
    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)
        // This handles results arriving at this activity. It uses the same requestData code that
        // the companion uses when callers start this screen for a result.
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (requestCode == ActivityHelper.requestData() && resultCode == RESULT_OK) {
                val params = data.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
                // A missing DataParams or a null text leaves the fragment unchanged.
                params?.notificationSmsText?.let { fragment.updateNotifyMessage(it) }
            }
        }
    }

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)
        val params = intent.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
        val bundle = Bundle()
        fragment = PostSettingFragment()
        bundle.putSerializable(ActivityHelper.dataParams(), params)
        fragment.arguments = bundle
        bundle.putSerializable(ActivityHelper.dataParams(), params)
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, FeedSettingActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }

        /**
         * The caller gets this screen's result in its own result handling under the requestData
         * code.
         */
        fun startActivityForResult(act: Activity, params: DataParams) {
            val intent = Intent(act, FeedSettingActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            act.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }
}
