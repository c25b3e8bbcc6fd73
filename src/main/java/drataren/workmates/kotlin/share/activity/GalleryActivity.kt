/*
 * Shows a media gallery under a header with a back button. The caller passes a DataParams extra
 * through startActivity. Its title labels the header, and the same params are turned into a bundle
 * and given to a MediaFragment, which is placed in viewContent.
 */
package drataren.workmates.kotlin.share.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.share.fragment.MediaFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.ui.activity.ProcessActivity

class GalleryActivity : ProcessActivity() {
    private lateinit var headerView: BackHeaderView
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val param = intent.getSerializableExtra(ActivityHelper.dataParams())
        // An extra that is missing or of another type gives null params, so the header title is
        // null.
        val params = if (param is DataParams) param else null

        headerView = findViewById(R.id.headerView)
        headerView.setTitle(params?.title)
        headerView.setBackAction {
            finish()
        }

        val fragment = MediaFragment()
        fragment.setArguments(ActivityHelper.getDataBundle(params))
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    companion object {
        /**
         * The extra key matches the one read in onCreateContentView, which is why launching
         * through this method is required.
         */
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }
    }
}
