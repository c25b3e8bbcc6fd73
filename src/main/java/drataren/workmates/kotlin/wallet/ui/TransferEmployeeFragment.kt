/*
 * Reuses the employee picker to choose who receives gifted points. Depending on the isSelect
 * argument, the chosen id is either returned to the caller in an Intent through resultAction or
 * passed on to TransferPointActivity.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Intent
import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.employee.ui.SelectEmployeeFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper

class TransferEmployeeFragment : SelectEmployeeFragment(){

    private var points = 0
    private var maxPoints = 0
    private var isSelect = false

    override fun onInitArguments() {
        super.onInitArguments()
        points = arguments?.getInt(ActivityHelper.points()) ?: 0
        maxPoints = arguments?.getInt(ActivityHelper.maxPoints()) ?: 0
        isSelect = arguments?.getBoolean(ActivityHelper.isSelected()) ?: false
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        headerActionView.showBack()
        headerActionView.setTitle(getString(R.string.Gift_Points))
    }

    override fun onSelectEmployeeId(employeeId:String?) {

        val activity = this.activity
        // A null employee id or a detached fragment is ignored, so nothing is returned and nothing
        // is started.
        if (employeeId != null && activity != null) {

            if (isSelect) {
                val intent = Intent()
                intent.putExtra(ActivityHelper.employeeId(), employeeId)
                this.resultAction?.call(intent)
            }
            else {
                // The points and maxPoints taken from the arguments are forwarded, with
                // ActivityHelper.requestClose() used as the request code.
                TransferPointActivity.startActivityForResult(activity, employeeId, false, points, maxPoints, ActivityHelper.requestClose())
            }
        }
    }

}
