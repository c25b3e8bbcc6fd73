/*
 * A row holder wrapping a PeopleOutView, which is switched to its other style once at
 * construction; its content comes from bindLeave, and bindData ignores the employee model.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.home.model.TodayLeaveUIModel
import drataren.workmates.people.PeopleOutView

class EmployeeHeaderViewHolder(val view: View) : PagingViewHolder<EmployeeUIModel>(view) {
    private val peopleOutView: PeopleOutView = view.findViewById(R.id.peopleOutView)

    init {
        peopleOutView.changeStyle()
    }

    fun bindLeave(model: TodayLeaveUIModel) {
        peopleOutView.bindData(model)
    }

    override fun bindData(model: EmployeeUIModel) {

    }
}
