/*
 * Shows one filter option as a name with a check box and hides the icon. Toggling the row or the
 * box reports the bound option's id and new state through the action the adapter supplies, and
 * bindSelected lets the adapter set the box from its stored selection.
 */
package drataren.workmates.shared.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.utilities.UIHelper
import rx.functions.Action2

class SelectFilterViewHolder(itemView: View, val action: Action2<String, Boolean>) : RecyclerViewHolder<SelectFilterModel>(itemView) {
    private var imgIcon: ImageView? = null
    private var txtText: TextView? = null
    private var chkSelected: CheckBox? = null

    override fun onInitialize() {
        imgIcon = findViewById(R.id.imgIcon)
        txtText = findViewById(R.id.txtText)
        chkSelected = findViewById(R.id.chkSelected)
        UIHelper.setVisibility(imgIcon, false)
        itemView.setOnClickListener {
            // A row tap flips the box, which fires the listener below, so both tap paths report
            // the change the same way.
            chkSelected?.let { it.isChecked = !it.isChecked }
        }
        // Changes made before a model is bound are not reported.
        chkSelected?.setOnCheckedChangeListener { _, isChecked -> model?.let { action.call(it.id, isChecked) } }
    }

    override fun onBindData(item: SelectFilterModel?) {
        txtText?.text = item?.name
    }

    fun bindSelected(value: Boolean) {
        // This fires the change listener when the state actually changes.
        chkSelected?.isChecked = value
    }
}
