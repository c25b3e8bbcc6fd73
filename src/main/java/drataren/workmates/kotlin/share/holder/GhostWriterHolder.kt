/*
 * A recycler row for picking a ghost writer: it shows the employee's name and photo, dims the row
 * when the model cannot create posts, and forwards taps to selectAction. bindData does not set the
 * selection marks; the caller uses showSelected for that.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.GhostWriterModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class GhostWriterHolder(itemView: View, private val selectAction: IAction1<in GhostWriterModel?>?) :
        RecyclerViewHolder<GhostWriterModel>(itemView) {
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val imgProfile: ImageView = itemView.findViewById(R.id.imgProfile)
    private val imgChecked: ImageView = itemView.findViewById(R.id.imgChecked)
    private val imgUnChecked: ImageView = itemView.findViewById(R.id.imgUnChecked)

    init {
        itemView.setOnClickListener {
            // A tap is dropped whenever ShareHelper.validClick returns false.
            if(!ShareHelper.validClick())
                return@setOnClickListener
            // The holder's current model is passed, which the action's type allows to be null; a
            // null selectAction skips the call.
            selectAction?.call(model)
        }
    }

    override fun bindData(model: GhostWriterModel) {
        txtName.text = model.employee.fullName
        // Only the alpha reflects canCreatePost; the click listener still fires for dimmed rows.
        ShareHelper.setAlphaView(itemView, model.canCreatePost)
        UIHelper.setPeopleImageView(imgProfile, EmployeeHelper.getEmployeeImageUrl(model.employee))
    }

    /**
     * For any value, exactly one of the two icons is visible.
     */
    fun showSelected(isSelected: Boolean) {
        UIHelper.setVisibility(imgChecked, isSelected)
        UIHelper.setVisibility(imgUnChecked, !isSelected)
    }
}
