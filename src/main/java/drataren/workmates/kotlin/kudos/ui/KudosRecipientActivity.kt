/*
 * Hosts the kudos recipient picker by copying selection extras from the launching intent into the
 * arguments of a KudosRecipientFragment placed in viewContent. The companion functions build that
 * intent in one of two ways: with just the channel and author, or with preselected employees,
 * locations, divisions, departments and invalid ids for a result. When a screen opened under the
 * close request code returns OK, this activity also finishes with OK, which closes the chain back
 * to its own caller.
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

class KudosRecipientActivity : ProcessActivity() {


    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_empty)

        // Any extra absent from the intent is read as null and passed to the fragment as null.
        val channelId = intent.getStringExtra(ActivityHelper.channelId())
        val autherId = intent.getStringExtra(ActivityHelper.employeeId())
        val invalidIds = intent.getStringArrayListExtra(ActivityHelper.invalidIds())
        val employeeIds = intent.getStringArrayListExtra(ActivityHelper.employeeIds())
        val locationIds = intent.getStringArrayListExtra(ActivityHelper.locationIds())
        val divisionIds = intent.getStringArrayListExtra(ActivityHelper.divisionIds())
        val departmentIds = intent.getStringArrayListExtra(ActivityHelper.departmentIds())

        val bundle = Bundle()
        bundle.putString(ActivityHelper.channelId(), channelId)
        bundle.putString(ActivityHelper.employeeId(), autherId)
        bundle.putStringArrayList(ActivityHelper.invalidIds(), invalidIds)
        // Marks a prior selection by presence alone. An empty list still gives true, while the
        // plain startActivity path always gives false.
        bundle.putBoolean(ActivityHelper.isSelected(), employeeIds != null)
        bundle.putStringArrayList(ActivityHelper.employeeIds(), employeeIds)
        bundle.putStringArrayList(ActivityHelper.locationIds(), locationIds)
        bundle.putStringArrayList(ActivityHelper.divisionIds(), divisionIds)
        bundle.putStringArrayList(ActivityHelper.departmentIds(), departmentIds)

        val fragment = KudosRecipientFragment()
        fragment.arguments = bundle
        // The fragment reads all of the above from its arguments, so the bundle must be complete
        // before it is added.
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycleOwner: DatabindLifeCycle?) {
        super.attachedLifeCycle(lifeCycleOwner)
        lifeCycleOwner?.apply {
            // Only RESULT_OK under requestClose() is propagated. Other results, including cancels,
            // leave this screen open for further picking.
            addOnActivityResult { requestCode, resultCode, data ->
                if (resultCode == Activity.RESULT_OK && requestCode == ActivityHelper.requestClose()) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Launches without expecting a result and without any preselected ids, so the fragment
         * starts with nothing selected.
         */
        fun startActivity(context: Context, channelId: String?, authorId: String?) {
            val intent = Intent(context, KudosRecipientActivity::class.java)
            intent.putExtra(ActivityHelper.channelId(), channelId)
            intent.putExtra(ActivityHelper.employeeId(), authorId)
            context.startActivity(intent)
        }

        /**
         * Puts every id list into the intent, where a null list reads back as null, and launches
         * for the caller's requestCode so the selection can be returned.
         */
        fun startActivityForResult(activity: Activity,
                                   channelId: String?, authorId: String?,
                                   selectedIds: ArrayList<String>?,
                                   locationIds: ArrayList<String>?,
                                   divisionIds: ArrayList<String>?,
                                   departmentIds: ArrayList<String>?,
                                   invalidIds: ArrayList<String>?, requestCode: Int) {

            val intent = Intent(activity, KudosRecipientActivity::class.java)
            intent.putStringArrayListExtra(ActivityHelper.departmentIds(), departmentIds)
            intent.putStringArrayListExtra(ActivityHelper.divisionIds(), divisionIds)
            intent.putStringArrayListExtra(ActivityHelper.locationIds(), locationIds)
            intent.putStringArrayListExtra(ActivityHelper.employeeIds(), selectedIds)
            intent.putStringArrayListExtra(ActivityHelper.invalidIds(), invalidIds)
            intent.putExtra(ActivityHelper.employeeId(), authorId)
            intent.putExtra(ActivityHelper.channelId(), channelId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
