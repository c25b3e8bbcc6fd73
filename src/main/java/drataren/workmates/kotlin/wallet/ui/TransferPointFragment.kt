/*
 * Lets the user enter a point amount, then either returns it or moves on to completing a transfer.
 * onInitArguments reads the four arguments set by TransferPointActivity, and onInitView wires the
 * header and input views from them. The header's Next action decides the path. In select mode it
 * hands the entered value back through resultAction. Otherwise it starts CompleteTransferActivity
 * with that value, then marks its own activity RESULT_OK and finishes. The input's validity
 * callback keeps Next enabled only while the entry is valid.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.HeaderActionView

class TransferPointFragment: FragmentBase() {
    private lateinit var headerActionView: HeaderActionView
    private lateinit var inputPointView: InputPointView
    private var points = 0
    private var maxPoints = 0
    private var employeeId: String? = null
    private var isSelect = false

    /**
     * These fields must be set before onInitView reads them; a missing bundle leaves points and
     * maxPoints at 0, employeeId null and isSelect false.
     */
    override fun onInitArguments() {
        super.onInitArguments()
        points = arguments?.getInt(ActivityHelper.points()) ?: 0
        maxPoints = arguments?.getInt(ActivityHelper.maxPoints()) ?: 0
        employeeId = arguments?.getString(ActivityHelper.employeeId())
        isSelect = arguments?.getBoolean(ActivityHelper.isSelect()) ?: false
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_transfer_points
    }

    override fun onInitView(rootView: View) {
        inputPointView = rootView.findViewById(R.id.inputPointView)

        headerActionView = rootView.findViewById(R.id.headerActionView)
        headerActionView.showBackAction()
        // Next starts enabled only for a positive preset; for example, a preset of 0 points leaves
        // it disabled until the input reports a valid value.
        headerActionView.enableAction(points > 0)
        headerActionView.setActionText(getString(R.string.Next))
        headerActionView.setTitle(getString(R.string.Gift_Points))

        inputPointView.setHintText(getString(R.string.Enter_Points))
        inputPointView.showPointIcon(true)
        inputPointView.setValues(1, maxPoints, points)

        // One of two strings is chosen by maxPoints, and maxPoints is then formatted into it as
        // the available count.
        val stringRes = ShareHelper.getResStringId(
            maxPoints,
            R.string.number_point_available,
            R.string.number_points_available
        )
        val info = String.format(getString(stringRes), maxPoints)
        inputPointView.setInfoText(info)

        headerActionView.setExecuteAction(object : IAction0{
            override fun call() {
                // The local copy of the fragment's activity keeps the null check valid for the
                // whole block; when the fragment is detached, the tap does nothing.
                val activity = activity
                if(activity != null){
                    if(isSelect) {
                        val result = Intent()
                        result.putExtra(ActivityHelper.points(), inputPointView.getValue())
                        resultAction?.call(result)
                    } else{
                        CompleteTransferActivity.startActivityForResult(
                            activity, employeeId,
                            inputPointView.getValue(), maxPoints, ActivityHelper.requestClose()
                        )

                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                }
            }
        })

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })

        // A null validity value counts as invalid and disables Next.
        inputPointView.setValidAction(object : IAction1<Boolean?> {
            override fun call(data: Boolean?) {
                headerActionView.enableAction(data ?: false)
            }
        })
    }
}
