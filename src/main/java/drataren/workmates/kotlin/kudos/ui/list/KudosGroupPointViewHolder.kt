/*
 * Row that shows a group's name, its available points and a checked or unchecked icon. A tap sends
 * this holder and its current model to the selection action the adapter supplies. The adapter then
 * calls showSelected to set the icons.
 */
package drataren.workmates.kotlin.kudos.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosGroupPointModel
import drataren.workmates.kotlin.share.helper.ShareHelper

class KudosGroupPointViewHolder : RecyclerViewHolder<KudosGroupPointModel> {
    private val txtName: TextView
    private val txtPoint: TextView
    private val imgChecked: ImageView
    private val imgUnChecked: ImageView

    constructor(view: View, selectAction: IAction2<in KudosGroupPointViewHolder, in KudosGroupPointModel>) : super(view) {
        txtName = view.findViewById(R.id.txtName)
        txtPoint = view.findViewById(R.id.txtPoint)
        imgChecked = itemView.findViewById(R.id.imgChecked)
        imgUnChecked = itemView.findViewById(R.id.imgUnChecked)

        view.setOnClickListener {
            // Taps rejected by ShareHelper.validClick are dropped before any selection change.
            if (!ShareHelper.validClick()) return@setOnClickListener

            // A holder that has not been bound yet has no model, so a tap on it does nothing.
            model?.run { selectAction.call(this@KudosGroupPointViewHolder, this) }
        }
    }

    override fun bindData(model: KudosGroupPointModel) {
        txtName.text = model.employeeGroupName

        // ShareHelper.isPlural on the count picks the singular or plural format string, and the
        // count is then formatted into it.
        var res = if (ShareHelper.isPlural(model.availablePoints)) R.string.value_points else R.string.value_point
        txtPoint.text = String.format(itemView.context.getString(res), model.availablePoints)
    }

    fun showSelected(selectedId: String?): Boolean {
        // Exactly one of the two icons becomes visible. The return value tells the adapter whether
        // this row holds the selection.
        val isSelected = selectedId == model?.employeeGroupId
        ShareHelper.visibleView(imgUnChecked, !isSelected)
        ShareHelper.visibleView(imgChecked, isSelected)
        return isSelected
    }
}
