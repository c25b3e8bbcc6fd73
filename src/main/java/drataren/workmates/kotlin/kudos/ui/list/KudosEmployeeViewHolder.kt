/*
 * Shows one employee row with a photo, first name and delete button. bindData fills the row from
 * the model and uses isBelong to choose between a white and a red close icon and photo border. The
 * delete listener is supplied from outside after construction.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.utilities.UIHelper

class KudosEmployeeViewHolder(itemView: View) : RecyclerViewHolder<EmployeeUIModel>(itemView) {
    private val imgEmployee = itemView.findViewById<RoundImageView>(R.id.imgEmployee)
    private val txtName = itemView.findViewById<TextView>(R.id.txtName)
    private val imgDelete = itemView.findViewById<ImageView>(R.id.imgDelete)
    /**
     * Null until setDeleteAction is called, so taps before then do nothing.
     */
    private var deleteAction: IAction1<EmployeeUIModel?>? = null

    init {
        imgDelete.setOnClickListener {
            // Passes the model bound at tap time, so a recycled row reports the employee it
            // currently shows.
            deleteAction?.call(model)
        }
    }

    override fun bindData(model: EmployeeUIModel) {
        UIHelper.setPeopleImageView(
            imgEmployee,
            EmployeeHelper.getEmployeeImageUrl(model.employee)
        )
        txtName.text = EmployeeHelper.getFirstName(itemView.context, model.employee)

        // When isBelong is true, the row uses a white icon and a white border. When it is false,
        // the row uses the red icon and the error background colour around the photo.
        imgDelete.setImageResource(
            if (model.isBelong) R.drawable.ic_close_white else R.drawable.ic_close_red
        )
        imgEmployee.setBorderColor(
            ShareHelper.getColor(
                itemView.context,
                if (model.isBelong) R.color.white else R.color.errorBackground
            )
        )
    }

    fun setDeleteAction(action: IAction1<EmployeeUIModel?>) {
        this.deleteAction = action
    }
}
