/*
 * Hosts the employee picker: the companion builds an intent with the employee ids, pick type and
 * extra, and onCreateContentView reads them back and adds one fragment into viewContent.
 * getFragment copies fields from the extra into the fragment's bundle and, for TRANSFER_POINT,
 * adds point fields and uses TransferEmployeeFragment instead of SelectEmployeeFragment.
 * attachedLifeCycle listens for results; an OK result with the requestClose code finishes this
 * screen with RESULT_OK and may open a message thread shortly afterwards.
 */
package drataren.workmates.kotlin.employee.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.R
import drataren.workmates.inbox.model.MessageItem
import drataren.workmates.inbox.ui.MessageActivity
import drataren.workmates.kotlin.employee.model.SelectEmployeeType
import drataren.workmates.kotlin.employee.model.SelectExtraModel
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.wallet.ui.TransferEmployeeFragment
import drataren.workmates.shared.ui.activity.ProcessActivity

class SelectEmployeeActivity: ProcessActivity() {

    companion object {
        /**
         * Shared by both starters, and its keys are read back in onCreateContentView, so a key
         * change must be made in both places.
         */
        private fun getIntent(context: Context, type: SelectEmployeeType,
                              employeeIds: ArrayList<String>?, extra: SelectExtraModel? = null): Intent {
            val intent = Intent(context, SelectEmployeeActivity::class.java)
            intent.putExtra(ActivityHelper.employeeIds(), employeeIds)
            intent.putExtra(ActivityHelper.selectType(), type)
            intent.putExtra(ActivityHelper.extra(), extra)
            return intent
        }

        fun startActivity(context: Context, type: SelectEmployeeType,
                          employeeIds: ArrayList<String>?, extra: SelectExtraModel? = null) {
            context.startActivity(getIntent(context, type, employeeIds, extra))
        }

        /**
         * Because requestCode comes after the defaulted extra, callers leaving extra at its
         * default must pass requestCode by name.
         */
        fun startActivityForResult(activity: Activity, type: SelectEmployeeType,
                                   employeeIds: ArrayList<String>?, extra: SelectExtraModel? = null,
                                   requestCode: Int) {
            activity.startActivityForResult(getIntent(activity, type, employeeIds, extra), requestCode)
        }
    }
    override fun onCreateContentView(bundle: Bundle?) {
        super.onCreateContentView(bundle)
        setContentView(R.layout.activity_empty)
        val employeeIds = intent.getStringArrayListExtra(ActivityHelper.employeeIds())
        val extra: SelectExtraModel? = intent.getSerializableExtra(ActivityHelper.extra()) as? SelectExtraModel
        val type: SelectEmployeeType? = intent.getSerializableExtra(ActivityHelper.selectType()) as? SelectEmployeeType
        // A missing or wrongly typed selectType arrives as null and falls to the plain
        // SelectEmployeeFragment.
        ActivityHelper.addFragment(this, getFragment(type, employeeIds, extra), R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)
        lifeCycle?.addOnActivityResult { requestCode, resultCode, data ->
            if (resultCode != Activity.RESULT_OK) return@addOnActivityResult
            val requestClose = ActivityHelper.requestClose()
            if (requestCode != null && requestCode == requestClose) {
                if (data != null) {
                    val item: MessageItem? = data.getSerializableExtra("sendingItem") as? MessageItem
                    val archive = data.getBooleanExtra("archive", false)
                    val threadId = data.getIntExtra("threadId", 0)
                    // getIntExtra yields 0 when threadId is absent, so no thread opens then;
                    // archive defaults to false and item may be null.
                    if (threadId != 0) {
                        // Open the conversation once this screen has closed
                        ThreadHelper.runMainDelayed({
                            MessageActivity.startActivity(
                                this@SelectEmployeeActivity,
                                threadId,
                                archive,
                                null,
                                null,
                                item
                            )
                        }, 1000)
                    }
                }
                // Runs for every OK requestClose result, even when data is null, so this screen
                // passes OK to its own caller before closing.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun getFragment(type: SelectEmployeeType?, employeeIds: ArrayList<String>?,
                            extra: SelectExtraModel?): SelectEmployeeFragment {
        val bundle = Bundle()
        // With no extra, isSingle is false and the employeeId entry is stored as null.
        val isSingle = extra?.isSingleSelect ?: false
        bundle.putSerializable(ActivityHelper.extra(), extra)
        bundle.putBoolean(ActivityHelper.isSelect(), isSingle)
        bundle.putString(ActivityHelper.employeeId(), extra?.employeeId)
        bundle.putStringArrayList(ActivityHelper.employeeIds(), employeeIds)
        val fragment = if (type == SelectEmployeeType.TRANSFER_POINT) {
            // Point fields are set only for transfers, with missing values defaulting to false and
            // 0; for example, an extra with maxPoints 50 and null points stores 50 and 0.
            bundle.putBoolean(ActivityHelper.isSelected(), extra?.isSelected ?: false)
            bundle.putInt(ActivityHelper.maxPoints(), extra?.maxPoints ?: 0)
            bundle.putInt(ActivityHelper.points(), extra?.points?: 0)
            TransferEmployeeFragment()
        } else {
            SelectEmployeeFragment()
        }
        fragment.arguments = bundle
        return fragment
    }
}
