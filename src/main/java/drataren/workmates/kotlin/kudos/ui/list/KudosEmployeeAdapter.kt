/*
 * Lists employees in kudos rows, inflating one row layout per holder and giving each new holder
 * the same delete listener received in the constructor.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel

class KudosEmployeeAdapter(private val deleteAction: IAction1<EmployeeUIModel?>) :
    DetectRecyclerAdapter<EmployeeUIModel, KudosEmployeeViewHolder>() {

    // The return is a new view holder with its new view,
    // ex onCreateViewHolder(ViewGroup parent, int viewType) → ViewHolder
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KudosEmployeeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_kudos_employee_item, parent, false)

        val holder = KudosEmployeeViewHolder(view)
        // The listener is set once at creation and is not rebound per position. The holder reads
        // its current model at tap time.
        holder.setDeleteAction(deleteAction)
        return holder
    }
}
