/*
 * Shows a FilterFeedFragment for the DataParams in the intent. It starts from the bundle built by
 * getDataBundle and adds two extra keys, "#channelId" and "#isCompany", taken from the params.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment
import drataren.workmates.kotlin.share.activity.EmptyActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class FilterFeedActivity : EmptyActivity() {


    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        val params = intent.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
        val bundle = ActivityHelper.getDataBundle(params)
        // This is null when the intent has no params or they have no channel id.
        bundle.putString("#channelId", params?.channelId)
        // Falls back to false when the params or their isCompanyFeed value are null, since a
        // Boolean entry cannot hold null.
        bundle.putBoolean("#isCompany", params?.isCompanyFeed ?: false)

        val filterFragment = FilterFeedFragment().apply {
            arguments = bundle
        }
        ActivityHelper.addFragment(this, filterFragment, R.id.viewContent)
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, FilterFeedActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }
    }

}
