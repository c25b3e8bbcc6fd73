/*
 * Opens ChannelFileDetailFragment with the DataParams from the launching intent copied into a new
 * arguments bundle. If the extra is missing or is not a DataParams, the as? cast stores null under
 * the data key.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class ChannelFileDetailActivity : EmptyActivity() {
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        // Inside apply, this is the Bundle, so addFragment needs the
        // this@ChannelFileDetailActivity qualifier to get the activity.
        val bundle = Bundle().apply {
            val fragment = ChannelFileDetailFragment()
            val value = intent.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
            putSerializable(ActivityHelper.dataParams(), value)
            fragment.arguments = this
            ActivityHelper.addFragment(this@ChannelFileDetailActivity, fragment as FragmentBase, R.id.viewContent)
        }
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, ChannelFileDetailActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }
    }
}
