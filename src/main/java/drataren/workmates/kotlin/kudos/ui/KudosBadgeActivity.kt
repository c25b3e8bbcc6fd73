/*
 * Hosts KudosBadgeFragment and copies the badge, feed, author, share, channel and employee-list
 * extras into its arguments, plus a changePosting flag that defaults to false. All four companion
 * entry points go through buildIntent, each filling a different subset of those extras and leaving
 * the rest null. The activity also watches activity results: a RESULT_OK result with the
 * requestClose code makes it set RESULT_OK and finish, so its own caller sees success as well.
 */
package drataren.workmates.kotlin.kudos.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.shared.ui.activity.ProcessActivity

class KudosBadgeActivity : ProcessActivity() {
    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)

        setContentView(R.layout.activity_empty)

        // Extras that the chosen entry point did not set come back as null and are stored as null
        // arguments.
        val badgeId = intent.getStringExtra(ActivityHelper.id())
        val feedId = intent.getStringExtra(ActivityHelper.feedId())
        // buildIntent stores its authorId under this employeeId key, so the fragment reads the
        // author from here.
        val employeeId = intent.getStringExtra(ActivityHelper.employeeId())
        val shareFeedId = intent.getStringExtra(ActivityHelper.shareId())
        val channelId = intent.getStringExtra(ActivityHelper.channelId())
        val employeeIds: ArrayList<String>? = intent.getStringArrayListExtra(ActivityHelper.employeeIds())

        // Only the second startActivity overload sets this extra; every other path falls back to
        // false.
        val changePosting: Boolean = intent.getBooleanExtra(ActivityHelper.changePosting(), false)

        val args = Bundle()
        args.putString(ActivityHelper.id(), badgeId)
        args.putString(ActivityHelper.feedId(), feedId)
        args.putString(ActivityHelper.employeeId(), employeeId)
        args.putString(ActivityHelper.shareId(), shareFeedId)
        args.putString(ActivityHelper.channelId(), channelId)

        args.putBoolean(ActivityHelper.changePosting(), changePosting)

        args.putStringArrayList(ActivityHelper.employeeIds(), employeeIds)

        val f = KudosBadgeFragment()
        f.arguments = args

        ActivityHelper.addFragment(this, f, R.id.viewContent)
    }


    /**
     * Registers the result listener on the lifecycle passed in, after the base class has handled
     * it through super.
     */
    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)

        lifeCycle?.addOnActivityResult { requestCode: Int?, resultCode: Int?, intent: Intent? ->
            if (resultCode == null || resultCode != Activity.RESULT_OK) {
                return@addOnActivityResult
            }

            if (requestCode != null) {
                // Example: resultCode RESULT_OK with a requestCode equal to requestClose() sets
                // RESULT_OK and finishes. An OK result with any other request code does nothing.
                if (requestCode == ActivityHelper.requestClose()) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Builds the intent shared by all entry points. changePosting is never set here, so the
         * overload that needs it adds it afterwards.
         */
        private fun buildIntent(context: Context?, badgeId: String?, channelId: String?,
                                feedId: String?, shareFeedId: String?, authorId: String?,
                                employeeIds: ArrayList<String>?): Intent {
            val intent = Intent(context, KudosBadgeActivity::class.java)
            intent.putExtra(ActivityHelper.shareId(), shareFeedId)
            intent.putExtra(ActivityHelper.channelId(), channelId)
            intent.putExtra(ActivityHelper.employeeId(), authorId)
            intent.putExtra(ActivityHelper.feedId(), feedId)
            intent.putExtra(ActivityHelper.id(), badgeId)
            intent.putStringArrayListExtra(ActivityHelper.employeeIds(), employeeIds)

            return intent
        }

        /**
         * Starts from any Context without a badge or author id, and without waiting for a result.
         */
        fun startActivity(context: Context, channelId: String?, feedId: String?,
                          shareFeedId: String?, employeeIds: ArrayList<String>?) {
            context.startActivity(buildIntent(context, null, channelId, feedId, shareFeedId, null, employeeIds))
        }

        fun startActivity(context: Context, channelId: String?, feedId: String?,
                          shareFeedId: String?, employeeIds: ArrayList<String>?, changePosting: Boolean) {
            // Same extras as the first overload, plus changePosting for the fragment.
            val intent = buildIntent(context, null, channelId, feedId, shareFeedId, null, employeeIds)
            intent.putExtra(ActivityHelper.changePosting(), changePosting)
            context.startActivity(intent)
        }

        /**
         * Opens for a result with channel, author and employee ids, but no feed, share or badge
         * id.
         */
        fun startActivityForResult(activity: Activity, channelId: String?, authorId: String?,
                                   employeeIds: ArrayList<String>?, requestCode: Int) {
            activity.startActivityForResult(buildIntent(activity, null, channelId, null, null, authorId, employeeIds), requestCode)
        }

        /**
         * Opens for a result with only a badge id; every other extra is null.
         */
        fun startActivityForResult(activity: Activity, badgeId: String?, requestCode: Int) {
            activity.startActivityForResult(buildIntent(activity, badgeId, null, null, null, null, null), requestCode)
        }
    }
}
