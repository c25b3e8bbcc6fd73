/*
 * Binds one organization row: it shows the title, flips a local selected flag on each accepted tap
 * and reports the holder, model and new flag to the action given through setSelectAction. The
 * click path only flips and reports the flag; the checked and unchecked icons change when
 * showSelected runs, which recomputes the flag from a list of ids. containsName and
 * getOrganizationId let callers match rows by title or id.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.kotlin.org.model.Organization
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class OrganizationViewHolder(itemView: View): RecyclerViewHolder<Organization>(itemView) {
    private val txtText: TextView = itemView.findViewById(R.id.txtText)
    private val imgChecked: ImageView = itemView.findViewById(R.id.imgChecked)
    private val imgUnChecked: ImageView = itemView.findViewById(R.id.imgUnChecked)
    private var isSelected: Boolean
    private var selectAction : IAction3<in OrganizationViewHolder, in Organization?, in Boolean>? = null

    init {
        isSelected = false
        itemView.setOnClickListener {
            // Taps rejected by ShareHelper.validClick leave isSelected unchanged and call no
            // action.
            if (ShareHelper.validClick()) {
                isSelected = !isSelected
                selectAction?.call(this, model, isSelected)
            }
        }
    }

    fun setSelectAction(action: IAction3<in OrganizationViewHolder, in Organization?, in Boolean>) {
        this.selectAction = action
    }

    fun getOrganizationId(): String {
        // Falls back to an empty string when no model is bound or its id is null.
        return model?.id?: ""
    }

    fun showSelected(ids: ArrayList<String>): Boolean {
        // The flag is rebuilt from the list rather than toggled; for example, ids ["1","3"] with
        // model id "3" gives true and shows imgChecked while hiding imgUnChecked.
        isSelected = ids.contains(model?.id)
        bindSelected(isSelected)
        return isSelected
    }

    fun containsName(names: ArrayList<String>): Boolean {
        return names.contains(model?.title)
    }

    override fun bindData(model: Organization) {
        txtText.text = model.title
    }

    private fun bindSelected(selected: Boolean) {
        UIHelper.setVisibility(imgChecked, selected)
        UIHelper.setVisibility(imgUnChecked, !selected)
    }
}
