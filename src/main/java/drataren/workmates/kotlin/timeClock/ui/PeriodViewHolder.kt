/*
 * One row of the period list, showing the name, a lock icon, a "current" marker and checked or
 * unchecked icons. bindData sets the content but not the selection. Selection is drawn either by
 * showSelected, which the adapter calls with its selected ids, or by a click. A click marks the
 * row selected and passes the holder, the period and true to selectAction. Clicking never
 * deselects a row; it unchecks only when showSelected gets a list without its id.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.ClockPeriodItem
import drataren.workmates.kotlin.timeClock.model.ClockPeriodUIModel
import drataren.workmates.shared.utilities.UIHelper

class PeriodViewHolder(itemView: View) : RecyclerViewHolder<ClockPeriodUIModel>(itemView) {
    private val txtText: TextView
    private val imgLock: ImageView
    private val txtCurrent: TextView
    private val imgChecked: ImageView
    private val imgUnChecked: ImageView
    private var isSelected = false
    private var selectAction: IAction3<in PeriodViewHolder, in ClockPeriodItem, in Boolean>? = null

    init {
        txtText = itemView.findViewById(R.id.txtText)
        imgLock = itemView.findViewById(R.id.imgLock)
        txtCurrent = itemView.findViewById(R.id.txtCurrent)
        imgChecked = itemView.findViewById(R.id.imgChecked)
        imgUnChecked = itemView.findViewById(R.id.imgUnChecked)

        itemView.setOnClickListener {
            // Clicks made before any model is bound are ignored.
            val item = model ?: return@setOnClickListener
            isSelected = true
            bindSelected(isSelected)
            selectAction?.call(this, item.period, isSelected)
        }
    }


    override fun bindData(model: ClockPeriodUIModel) {
        txtText.text = model.periodName
        imgLock.setImageResource(if (model.period.isLocked) R.drawable.ic_lock else R.drawable.ic_unlock)

        ShareHelper.visibleView(txtCurrent, model.period.isCurrent)
    }

    /**
     * Exactly one of the two check icons is visible at a time, and a selected row's text is bold.
     */
    private fun bindSelected(isSelected: Boolean) {
        UIHelper.setVisibility(imgChecked, isSelected)
        UIHelper.setVisibility(imgUnChecked, !isSelected)
        txtText.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Returns whether this row's period id is in the list. A row with no model or a null id is
     * never selected, because the list holds only non-null strings.
     */
    fun showSelected(ids: ArrayList<String>): Boolean {
        val model = this.model
        val id = model?.period?.id

        isSelected = ids.contains(id)
        bindSelected(isSelected)

        return isSelected
    }

    fun setSelectAction(action: IAction3<in PeriodViewHolder, in ClockPeriodItem, in Boolean>) {
        selectAction = action
    }

}
