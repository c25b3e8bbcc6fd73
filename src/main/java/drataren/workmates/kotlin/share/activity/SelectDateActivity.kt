/*
 * Hosts a SelectDateFragment and relays a picked result back to the caller. The DataParams extra
 * of the launching intent is copied into the fragment's arguments. When an activity started from
 * this screen returns RESULT_OK with the requestData code, the DataParams extra from that result
 * is put into a new intent. That intent is set as this activity's own RESULT_OK result, and the
 * activity finishes. Only callers that used startActivityForResult receive the relayed params.
 */
package drataren.workmates.kotlin.share.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.SelectDateFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.activity.ProcessActivity

class SelectDateActivity : ProcessActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        val b = Bundle()
        val fragment = SelectDateFragment()
        // The safe cast stores null when the extra is missing or is not DataParams.
        b.putSerializable(ActivityHelper.dataParams(), intent.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams)
        fragment.setArguments(b)
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)
        lifeCycle?.addOnActivityResult { requestCode: Int?, resultCode: Int?, data: Intent? ->
            if (resultCode != null && resultCode == RESULT_OK && requestCode != null && requestCode == ActivityHelper.requestData()) {
                // A fresh intent passes back only the DataParams extra and no other extras. The
                // incoming data must be non-null here, because it is force-unwrapped.
                val output: Intent = Intent()
                output.putExtra(ActivityHelper.dataParams(), data!!.getSerializableExtra(ActivityHelper.dataParams()))
                setResult(RESULT_OK, output)
                finish()
            }
        }
    }

    companion object {
        /**
         * A plain start: any result this screen sets is not delivered to the caller.
         */
        fun startActivity(c: Context, params: DataParams) {
            val intent = Intent(c, SelectDateActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            c.startActivity(intent)
        }

        fun startActivityForResult(act: Activity, params: DataParams) {
            val intent = Intent(act, SelectDateActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            act.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }
}
