/*
 * Drives a promotion card by binding an optional EmployeeUIModel into the position and employee
 * fields of a given view, and forwards taps to callbacks that are set later. bindData switches
 * between an empty state, with a placeholder image and an add-employee prompt, and a filled state.
 * It also stores the model that hasPosition and the position tap listener read. Both actions are
 * nullable fields that are read at tap time, so they can be set before or after bindData, and taps
 * do nothing until they are set.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class PromotionHolder(private val view: View) {

    private val positionView = view.findViewById(R.id.positionView) as View
    private val txtPosition = view.findViewById(R.id.txtPosition) as TextView
    private val txtEmployee = view.findViewById(R.id.txtEmployee) as TextView
    private val imgEditPosition = view.findViewById(R.id.imgEditPosition) as ImageView
    private val emptyPromotionView = view.findViewById(R.id.emptyPromotionView) as View
    private val imgEmployeePromote = view.findViewById(R.id.imgEmployeePromote) as ImageView

    private var model: EmployeeUIModel? = null
    private var editPositionAction: IAction0? = null
    private var selectEmployeeAction: IAction0? = null

    init {
        // Position taps are ignored while no model is bound, so an empty card never opens the
        // position editor.
        positionView.setOnClickListener {
            if (model != null) {
                editPositionAction?.call()
            }
        }

        // The employee name, photo and empty placeholder share one callback, so a tap on any of
        // them starts employee selection.
        txtEmployee.setOnClickListener { selectEmployeeAction?.call() }
        imgEmployeePromote.setOnClickListener { selectEmployeeAction?.call() }
        emptyPromotionView.setOnClickListener { selectEmployeeAction?.call() }
    }

    /**
     * Keeps the empty placeholder and the employee photo exclusive, so only one of them is
     * visible.
     */
    private fun showEmpty(value: Boolean) {
        ShareHelper.visibleView(emptyPromotionView, value)
        ShareHelper.visibleView(imgEmployeePromote, !value)
    }

    /**
     * Reads the bound model, not the label, so text set through bindPosition does not change this
     * result.
     */
    fun hasPosition(): Boolean {
        return !StringHelper.isEmpty(model?.positionName)
    }

    fun visible(value: Boolean) {
        ShareHelper.visibleView(view, value)
    }

    fun bindPosition(value: String?) {
        txtPosition.text = value
    }

    fun showEditPosition(value: Boolean) {
        ShareHelper.visibleView(imgEditPosition, value)
    }

    fun bindData(data: EmployeeUIModel?) {
        model = data
        if (model == null) {
            showEmpty(true)
            txtPosition.text = null
            // The alpha flag is false here and true in the filled branch, which styles the prompt
            // differently from a real name.
            ShareHelper.setAlphaView(txtEmployee, false)
            txtEmployee!!.text = EmployeeHelper.addEmployeeText(view.context)
            imgEmployeePromote.setImageResource(R.drawable.profile_place_holder)
        } else {
            showEmpty(false)
            ShareHelper.setAlphaView(txtEmployee, true)
            // A model without a position name shows the localized Add_Position label instead.
            txtPosition.text = data?.positionName ?: view.context.getString(R.string.Add_Position)
            txtEmployee.text = EmployeeHelper.getFullName(view.context, data!!.employee)
            UIHelper.setPeopleImageView(imgEmployeePromote, EmployeeHelper.getEmployeeImageUrl(data!!.employee))
        }
    }

    fun setEditPositionAction(action: IAction0) {
        editPositionAction = action
    }

    fun setSelectEmployeeAction(action: IAction0) {
        selectEmployeeAction = action
    }
}
