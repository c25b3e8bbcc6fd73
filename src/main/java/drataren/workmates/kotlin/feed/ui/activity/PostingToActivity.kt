/*
 * Hosts a PostingToFragment in an empty layout and passes it the launch options: showBack,
 * isResult and the feed parameters taken from the intent. Results come back through the
 * lifecycle's activity-result callback. A successful close request finishes this screen with
 * RESULT_OK. A successful posting request returns the chosen postingTo value and channelId to the
 * caller. A posting request that did not succeed leaves the screen open and calls removeSelected
 * on the fragment. Callers should launch it through the companion so that the extras use the same
 * keys this class reads.
 */
package drataren.workmates.kotlin.feed.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.PostingToFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.shared.ui.activity.ProcessActivity

class PostingToActivity : ProcessActivity() {

    private var postingToFragment: PostingToFragment? = null

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)

        setContentView(R.layout.activity_empty)

        // If the caller left out these extras, showBack defaults to true and isResult to false.
        // feedParams becomes null when the extra is missing or is not a FeedParams.
        val showBack = intent.getBooleanExtra(ActivityHelper.showBack(), true)
        val isResult = intent.getBooleanExtra(ActivityHelper.isResult(), false)
        val feedParams = intent.getSerializableExtra(ActivityHelper.feedParams()) as? FeedParams

        val bundle = Bundle()
        postingToFragment = PostingToFragment()
        bundle.putBoolean(ActivityHelper.showBack(), showBack)
        bundle.putBoolean(ActivityHelper.isResult(), isResult)
        bundle.putSerializable(ActivityHelper.feedParams(), feedParams)
        postingToFragment?.arguments = bundle

        ActivityHelper.addFragment(this, postingToFragment!!, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)
        // A non-OK result for any request other than requestPosting is ignored.
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (resultCode == RESULT_OK) {
                if (requestCode == ActivityHelper.requestClose()) {
                    setResult(RESULT_OK)
                    finish()
                } else if (requestCode == ActivityHelper.requestPosting()) {
                    val channelId = data.getStringExtra(ActivityHelper.channelId())
                    val feedParam = data.getSerializableExtra(ActivityHelper.postingTo())
                    // The result intent is built only when postingTo is present. Otherwise
                    // setResult gets null data, so channelId is not returned either, even if it
                    // was set.
                    val intent = if (feedParam != null) Intent() else null
                    intent?.putExtra(ActivityHelper.postingTo(), feedParam)
                    intent?.putExtra(ActivityHelper.channelId(), channelId)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } else {
                // A cancelled or failed posting keeps this screen open instead of finishing it.
                if (requestCode == ActivityHelper.requestPosting()) {
                    postingToFragment?.removeSelected()
                }
            }
        }
    }

    companion object {
        fun startActivityForResult(
            activity: Activity,
            feedParams: FeedParams?,
            isResult: Boolean,
            showBack: Boolean,
            requestCode: Int
        ) {
            // The requestCode belongs to the caller and is separate from the requestClose and
            // requestPosting codes handled above.
            val intent = Intent(activity, PostingToActivity::class.java)
            intent.putExtra(ActivityHelper.feedParams(), feedParams)
            intent.putExtra(ActivityHelper.isResult(), isResult)
            intent.putExtra(ActivityHelper.showBack(), showBack)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
