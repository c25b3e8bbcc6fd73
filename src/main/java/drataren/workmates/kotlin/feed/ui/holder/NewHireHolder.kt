/*
 * Binds one new-hire slot outside any list adapter. It holds the name, hire info, photo and an
 * empty placeholder, and it routes taps on the name, photo or placeholder to one action set
 * through setSelectEmployeeAction. bindData switches between an add-employee state for a null
 * model and the employee's name, photo and position details.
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

class NewHireHolder(view: View) {

    private val view: View = view

    private val txtEmployee: TextView = view.findViewById(R.id.txtEmployee)
    private val txtHireInfo: TextView = view.findViewById(R.id.txtHireInfo)

    private val emptyNewHireView: View = view.findViewById(R.id.emptyNewHireView)
    private val imgEmployeeHire: ImageView = view.findViewById(R.id.imgEmployeeHire)

    /**
     * Stays null until setSelectEmployeeAction is called, so taps before that do nothing.
     */
    private var selectEmployeeAction: IAction0? = null

    init {
        txtEmployee.setOnClickListener {
            selectEmployeeAction?.call()
        }
        imgEmployeeHire.setOnClickListener {
            selectEmployeeAction?.call()
        }
        emptyNewHireView.setOnClickListener {
            selectEmployeeAction?.call()
        }
    }

    /**
     * The placeholder and the photo are mutually exclusive: exactly one of them is visible.
     */
    private fun showEmpty(value: Boolean) {
        ShareHelper.visibleView(emptyNewHireView, value)
        ShareHelper.visibleView(imgEmployeeHire, !value)
    }

    fun visible(value: Boolean) {
        ShareHelper.visibleView(view, value)
    }

    fun bindData(model: EmployeeUIModel?) {
        // A null model shows the add-employee text in place of a name, passes false to
        // setAlphaView, clears the hire info and resets the photo to the placeholder drawable.
        if (model == null) {
            showEmpty(true)
            txtHireInfo.text = null
            ShareHelper.setAlphaView(this.txtEmployee, false)
            txtEmployee.text = EmployeeHelper.addEmployeeText(view.context)
            imgEmployeeHire.setImageResource(R.drawable.profile_place_holder)
        } else {
            // Computed once and used both as the hire info text and to decide that line's
            // visibility.
            val positionAndLocation = EmployeeHelper.getPositionAndLocation(model)
            showEmpty(false)
            txtHireInfo.text = positionAndLocation
            ShareHelper.setAlphaView(this.txtEmployee, true)
            UIHelper.setPeopleImageView(imgEmployeeHire, EmployeeHelper.getEmployeeImageUrl(model.employee))
            // The hire info line is hidden when position and location are empty.
            UIHelper.setVisibility(txtHireInfo, !StringHelper.isEmpty(positionAndLocation))
            this.txtEmployee.text = EmployeeHelper.getFullName(view.context, model.employee)
        }
    }

    fun setSelectEmployeeAction(action: IAction0) {
        this.selectEmployeeAction = action
    }

}
