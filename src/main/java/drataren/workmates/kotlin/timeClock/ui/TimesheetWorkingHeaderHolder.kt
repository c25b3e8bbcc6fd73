/*
 * Header row of the working-entry list. It loads one timesheet by id and shows it through an
 * embedded TimesheetViewHolder, with its detail section hidden. When data arrives, the header
 * binds it and then forwards it to an optional callback set by the owner. The owner can also push
 * recalculated times into the header and show or hide an empty-state label.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View
import android.widget.TextView

import io.reactivex.Observable

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.TimeSheetWorkingUIModel
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper

class TimesheetWorkingHeaderHolder(view: View, timesheetId: String?) : PagingViewHolder<TimeSheetWorkingUIModel>(view) {
    private lateinit var holder: TimesheetViewHolder

    /**
     * Header
     */
    private val txtEmpty: TextView
    fun showEmpty(value: Boolean) {
        ShareHelper.visibleView(txtEmpty, value)
    }

    /**
     * Load data
     */
    val dataInfo: DataInfo<TimesheetItem> = object : DataInfo<TimesheetItem>() {
        // Supplies the stream for the timesheet id passed to the constructor; DataInfo drives the
        // subscription.
        override fun source(): Observable<TimesheetItem>? {
            return TimeClockHelper.obsTimesheetDetail(timesheetId)
        }

        // Binds the inner holder first, so any callback sees an already-updated header.
        override fun onData(data: TimesheetItem) {
            holder.bindModel(data)
            // Notifies the owner only if setBindDataAction was called before the data arrived.
            if (dataAction != null) {
                dataAction!!.call(data)
            }
        }

    }

    /**
     * Bind data
     */
    private var dataAction: IAction1<in TimesheetItem>? = null
    fun setBindDataAction(action: IAction1<in TimesheetItem>) {
        dataAction = action
    }

    /**
     * Update time update
     */
    fun updateTime(start: Int?, end: Int?, total: Double, regular: Double, billable: Double, missing: Double, overtime: Double) {
        // Passes the times straight to the inner holder so the header totals can change without
        // reloading the timesheet.
        holder.updateTime(start, end, total, regular, billable, missing, overtime)
    }

    init {
        holder = TimesheetViewHolder(view)
        // The header shows only the summary; the detail section stays hidden.
        holder.viewDetails(false)

        //Header
        txtEmpty = view.findViewById(R.id.txtEmpty)
    }

    /**
     * Content comes from dataInfo, not from list models, so list binding is a no-op.
     */
    override fun bindData(model: TimeSheetWorkingUIModel) {}
}
