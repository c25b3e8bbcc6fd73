/*
 * Hosts SelectChannelFragment in an empty container and passes its results back to whoever started
 * this screen. Callers use one of two companion helpers: one sends DataParams under the
 * requestData() request code, the other sends FeedParams, an isResult flag and a caller-chosen
 * request code. onCreateContentView copies the flag and feed params into the bundle returned by
 * ActivityHelper.getDataBundle and gives it to the fragment as arguments. attachedLifeCycle
 * registers a result listener that, for three known request codes returning RESULT_OK, sets this
 * activity's own result and finishes.
 */
package drataren.workmates.kotlin.channel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.params.FeedParams
import drataren.workmates.shared.ui.activity.ProcessActivity

class SelectChannelActivity : ProcessActivity() {
    companion object {
        fun startActivityForResult(activity: Activity, params: DataParams) {
            val intent = Intent(activity, SelectChannelActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            // The caller receives the result under requestData(), so its own result handling has
            // to match that code.
            activity.startActivityForResult(intent, ActivityHelper.requestData())
        }

        fun startActivityForResult(
            activity: Activity,
            params: FeedParams?,
            isResult: Boolean,
            requestCode: Int
        ) {
            val intent = Intent(activity, SelectChannelActivity::class.java)
            intent.putExtra(ActivityHelper.feedParams(), params)
            intent.putExtra(ActivityHelper.isResult(), isResult)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)
        setContentView(R.layout.activity_empty)

        // Falls back to false when the first helper started the activity, since that helper never
        // puts the flag.
        val isResult = intent.getBooleanExtra(ActivityHelper.isResult(), false)
        // The safe cast yields null when the extra is absent or of another type, and that null is
        // still put into the fragment's bundle.
        val params = intent.getSerializableExtra(ActivityHelper.feedParams()) as? FeedParams
        val data = ActivityHelper.getDataBundle(intent)
        data.putBoolean(ActivityHelper.isResult(), isResult)
        data.putSerializable(ActivityHelper.feedParams(), params)

        val fragment = SelectChannelFragment()
        fragment.arguments = data
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycle)
        // Only RESULT_OK is handled; other result codes and unlisted request codes leave this
        // activity open.
        lifeCycle?.addOnActivityResult { requestCode: Int?, resultCode: Int?, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    // The child's DataParams is forwarded under the same key, possibly as null if
                    // the child sent none.
                    ActivityHelper.requestData() -> {
                        val dataParams = Intent()
                        val paramsData =
                            data?.getSerializableExtra(ActivityHelper.dataParams()) as? DataParams
                        dataParams.putExtra(ActivityHelper.dataParams(), paramsData)
                        setResult(Activity.RESULT_OK, dataParams)
                        finish()
                    }

                    // Finishes with RESULT_OK and no data Intent.
                    ActivityHelper.requestClose() -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // When the postingTo extra is missing, the result Intent is null, so a
                    // channelId the child did send is dropped; with both extras present, both are
                    // copied into a new Intent.
                    ActivityHelper.requestPosting() -> {
                        val channelId = data?.getStringExtra(ActivityHelper.channelId())
                        val selectChannel =
                            data?.getSerializableExtra(ActivityHelper.postingTo())
                        val intentData: Intent? = if (selectChannel != null) {
                            Intent()
                        } else {
                            null
                        }
                        if (intentData != null) {
                            intentData.putExtra(ActivityHelper.channelId(), channelId)
                        }
                        if (intentData != null) {
                            intentData.putExtra(ActivityHelper.postingTo(), selectChannel)
                        }
                        setResult(Activity.RESULT_OK, intentData)
                        finish()
                    }
                }
            }
        }
    }
}
