/*
 * Footer row of the working-entry list, showing an add link that the owner can hide and wire to a
 * callback. A click on the link does nothing until setAddAction has supplied an action.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View
import android.widget.TextView

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingUIModel

class TimesheetWorkingFooterHolder(view: View) : PagingViewHolder<TimeSheetWorkingUIModel>(view) {
    private val txtAdd: TextView

    init {
        txtAdd = view.findViewById(R.id.txtAdd)

        //Events
        txtAdd.setOnClickListener(View.OnClickListener { if (addAction != null) addAction!!.call() })
    }

    /**
     * Show add
     */
    fun showAddAction(value: Boolean) {
        // Only toggles visibility; the listener stays attached either way.
        ShareHelper.visibleView(txtAdd, value)
    }

    /**
     * Add action
     */
    private var addAction: IAction0? = null
    /**
     * Replaces any earlier action; the click listener reads this field each time it fires.
     */
    fun setAddAction(action: IAction0) {
        addAction = action
    }

    /**
     * The footer shows no model data, so binding is a no-op.
     */
    override fun bindData(model: TimeSheetWorkingUIModel) {}
}
