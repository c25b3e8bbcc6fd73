/*
 * Lets the user pick a recipient and a point amount, write a message of up to 500 characters, and
 * post the gift to the reward endpoint. Recipient ids flow through employeeIdSubject: the
 * arguments and the employee picker push ids into it, and the DataInfo source turns that stream
 * into employee data, which sets firstName and the shown name. Point and recipient picks return
 * only through updateActivityResult, which the hosting activity must call. On a successful post,
 * the fragment stores a localized confirmation message and hands back an empty result intent.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.SelectEmployeeType
import drataren.workmates.kotlin.employee.model.SelectExtraModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.MessageHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.IconTextView
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.SnackBarMessage

class CompleteTransferFragment : FragmentBase() {

    /**
     * Created holding an empty id, so it has a value to replay before the arguments are read, and
     * every later recipient change is pushed here.
     */
    private val employeeIdSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    private var currentId: String? = null
    /**
     * Stays null until employee data arrives in onData, and it is inserted into the success
     * message.
     */
    var firstName: String? = null
    private var maxPoints: Int = 0
    /**
     * Caps the message length and is also the counter's starting text.
     */
    private val maxTextCount = 500

    var currentPoint: Int = 0

    private lateinit var headerActionView: HeaderActionView
    private lateinit var edtText: EditText
    private lateinit var txtCount: TextView
    private lateinit var pointView: IconTextView
    private lateinit var employeeview: IconTextView

    override fun getViewResId(): Int {
        return R.layout.fragment_complete_transfer
    }

    override fun onInitArguments() {
        super.onInitArguments()

        currentId = arguments?.getString(ActivityHelper.employeeId())
        // Bundle.getInt gives 0 for a missing key, and the elvis covers null arguments.
        currentPoint = arguments?.getInt(ActivityHelper.points()) ?: 0
        maxPoints = (arguments?.getInt(ActivityHelper.maxPoints(), 0) ?: 0)
        // A null id is pushed as an empty string, because the subject does not accept null.
        employeeIdSubject.onNext(currentId ?: "")
    }

    override fun onInitView(view: View) {
        edtText = view.findViewById(R.id.edtText)
        txtCount = view.findViewById(R.id.txtCount)
        pointView = view.findViewById(R.id.pointView)
        employeeview = view.findViewById(R.id.employeeView)
        headerActionView = view.findViewById(R.id.headerActionView)

        pointView.setIcon(R.drawable.ic_point)
        txtCount.text = maxTextCount.toString()
        employeeview.setIcon(R.drawable.icn_person)
        // The message is still empty at this point, so only the point count decides whether Gift
        // starts enabled.
        headerActionView.enableAction(currentPoint > 0)

        updatePointText()

        headerActionView.setActionText(getString(R.string.gift))
        headerActionView.setTitle(getString(R.string.Gift_Points))

        pointView.setOnClickListener {
            val activity = this.activity ?: return@setOnClickListener
            // The picker receives the current and max points, and its result comes back under
            // requestPoint() to updateActivityResult.
            TransferPointActivity.startActivityForResult(
                activity,
                currentId,
                true,
                currentPoint,
                maxPoints,
                ActivityHelper.requestPoint()
            )
        }
        employeeview.setOnClickListener {
            val activity = this.activity ?: return@setOnClickListener
            val extra = SelectExtraModel()
            extra.isSingleSelect = true
            extra.isSelected = true
            // Opens a single-select picker with the current recipient preselected, or an empty id
            // when there is none.
            SelectEmployeeActivity.startActivityForResult(
                activity,
                SelectEmployeeType.TRANSFER_POINT,
                arrayListOf(currentId ?: ""), extra,
                ActivityHelper.requestEmployee()
            )
        }
        headerActionView.setCancelAction { closeAction?.call() }
        headerActionView.setExecuteAction {
            val activity = this.activity
            if (activity != null) {
                // The body carries employeeId, points (sent as a string) and the message text.
                val json = JsonHelper.jsonString(
                    "employeeId",
                    "points",
                    "message",
                    currentId,
                    currentPoint.toString(),
                    edtText.text.toString()
                )
                val url = WebApiUrl.getRewardCoworker()
                val obs = NetworkHelper.obsPost(url, json)
                ShareHelper.executeAction(activity, obs) { result: HttpResult<String>? ->
                    if (result != null && result.isSuccess) {

                        // Chooses the singular or plural confirmation string from currentPoint.
                        val resId = ShareHelper.getResStringId(
                            currentPoint,
                            R.string.You_have_gifted_number_point_to_name,
                            R.string.You_have_gifted_number_points_to_name
                        )
                        // firstName can still be null here if the employee data has not loaded
                        // yet.
                        val str =
                            LocalizeHelper.strFormat(
                                ShareHelper.getString(
                                    activity,
                                    resId
                                ), currentPoint, firstName
                            )
                        // The text passes through LocalizeHelper.format into a spannable, but only
                        // its plain string is kept for MessageHelper.
                        val stringFormatter = SpannableStringBuilder()
                        LocalizeHelper.format(str, stringFormatter, null)
                        MessageHelper.setMessage(stringFormatter.toString())
                        resultAction?.call(Intent())
                    } else {
                        SnackBarMessage.showGenericError()
                    }
                }
            }
        }
        edtText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Remaining characters are 500 minus the length. For example, 503 characters gives
                // -3, shown in the error color with the action disabled, while exactly 500 gives 0
                // and stays enabled.
                val count = maxTextCount - (p0?.toString()?.length ?: 0)
                val enable = count > -1
                txtCount.text = "$count"
                headerActionView.enableAction(enable && currentPoint > 0)

                txtCount.setTextColor(
                    ShareHelper.getColor(
                        edtText.context,
                        if (enable) R.color.text_primary_color else R.color.errorBackground
                    )
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<EmployeeUIModel>() {
            override fun source(): Observable<EmployeeUIModel>? {
                // Employee data is derived from the id stream, and hide() keeps consumers from
                // pushing into the subject.
                return EmployeeHelper.obsEmployee(employeeIdSubject.hide())
            }

            override fun onData(data: EmployeeUIModel) {
                firstName = EmployeeHelper.getFirstName(context, data.employee)
                employeeview.setText(EmployeeHelper.getFullName(context, data.employee))
            }
        })
    }

    /**
     * Results not marked RESULT_OK are ignored, and request codes other than the employee and
     * point ones fall through the when.
     */
    fun updateActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == ActivityHelper.requestEmployee() -> {
                    // A missing extra clears currentId, and the subject then receives an empty id.
                    currentId = data?.getStringExtra(ActivityHelper.employeeId())
                    employeeIdSubject.onNext(currentId ?: "")
                }
                requestCode == ActivityHelper.requestPoint() -> {
                    currentPoint = data?.getIntExtra(ActivityHelper.points(), 0) ?: 0
                    updatePointText()
                    // Repeats the text watcher's rule: a length of 500 or less is the same test as
                    // a remaining count above -1.
                    headerActionView.enableAction(currentPoint > 0 && edtText.text.length <= maxTextCount)
                }
            }
        }
    }

    private fun updatePointText() {
        // ShareHelper.isPlural picks value_points or value_point, and String.format then inserts
        // the number.
        val resId = if (ShareHelper.isPlural(currentPoint))
            R.string.value_points else R.string.value_point
        val str = getString(resId)
        val point = String.format(str, currentPoint)
        pointView.setText(point)
    }
}
