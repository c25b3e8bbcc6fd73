/*
 * Hosts a ChannelFileFragment and lets it block back navigation. The fragment gets its arguments
 * from the data bundle that ActivityHelper reads from the launching intent. The companion helpers
 * put the DataParams under ActivityHelper's data key. The result variant also uses
 * ActivityHelper.requestData() as the request code.
 */
package drataren.workmates.kotlin.channel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class ChannelFileActivity : EmptyActivity() {
    private var fragment: ChannelFileFragment? = null

    /**
     * Only an explicit false from canBack keeps the activity open. A null fragment or a true
     * result finishes it.
     */
    override fun onBackPressedCallback() {
        val isBack = this.fragment?.canBack()
        if (isBack != null && !isBack) {
            return
        }
        finish()
    }

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        fragment = ChannelFileFragment()
        fragment?.arguments = ActivityHelper.getDataBundle(intent)

        // The fragment is added into the R.id.viewContent container, which comes from the layout
        // set up by the base activity.
        ActivityHelper.addFragment(this, fragment as FragmentBase, R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, ChannelFileActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }

        fun startActivityForResult(context: Activity, params: DataParams) {
            val intent = Intent(context, ChannelFileActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }
}
