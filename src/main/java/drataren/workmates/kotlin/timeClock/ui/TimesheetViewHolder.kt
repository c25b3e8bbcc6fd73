/*
 * Binds one TimesheetItem to a list row: its day and date, its start and end times, and five
 * durations (total, regular, billable, missing and overtime). The durations arrive in minutes and
 * DateHelper.minuteToHour converts them before they are shown. The start and end times follow the
 * device's 12- or 24-hour setting, and ordinal labels appear only in 12-hour mode. Rows whose item
 * is not in the same period are disabled and show the notification view. showLoading turns the
 * current texts and time views into loading placeholders. A click on the row opens
 * TimesheetDetailActivity only while viewDetails is true and the bound item is in the same period.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.task.taskDetail.ui.TaskTimeView

class TimesheetViewHolder(itemView: View) : PagingViewHolder<TimesheetItem>(itemView) {
    private val txtDay: TextView = itemView.findViewById(R.id.txtDay)
    private val txtEnd: TextView = itemView.findViewById(R.id.txtEnd)
    private val txtDate: TextView = itemView.findViewById(R.id.txtDate)
    private val txtStart: TextView = itemView.findViewById(R.id.txtStart)
    private val txtClock: TextView = itemView.findViewById(R.id.txtClock)
    private val txtRegular: TextView = itemView.findViewById(R.id.txtRegular)
    private val txtMissing: TextView = itemView.findViewById(R.id.txtMissing)
    private val txtEndTime: TextView = itemView.findViewById(R.id.txtEndTime)
    private val txtBillable: TextView = itemView.findViewById(R.id.txtBillable)
    private val txtOvertime: TextView = itemView.findViewById(R.id.txtOvertime)
    private val txtStartTime: TextView = itemView.findViewById(R.id.txtStartTime)
    private val txtOrdinalEnd: TextView = itemView.findViewById(R.id.txtOrdinalEnd)
    private val notificationView: View = itemView.findViewById(R.id.notificationView)
    private val txtOrdinalStart: TextView = itemView.findViewById(R.id.txtOrdinalStart)

    private val mainView: View = itemView.findViewById(R.id.mainView)
    private val clockView: TaskTimeView = itemView.findViewById(R.id.clockView)
    private val missingView: TaskTimeView = itemView.findViewById(R.id.missingView)
    private val regularView: TaskTimeView = itemView.findViewById(R.id.regularView)
    private val billableView: TaskTimeView = itemView.findViewById(R.id.billableView)
    private val overtimeView: TaskTimeView = itemView.findViewById(R.id.overtimeView)
    /**
     * Gates the click navigation set up in init; it starts as true and only viewDetails changes
     * it.
     */
    private var viewDetails: Boolean = true

    override fun bindData(model: TimesheetItem) {
        txtDay.text = DateHelper.getDayString(model.date)
        txtDate.text = DateHelper.shortDateString(model.date)
        updateTime(model.startMinutes, model.endMinutes, model.totalMinutes, model.regularMinutes, model.billableMinutes, model.missingMinutes, model.overtimeMinutes)
        // The two calls use opposite flags, so a row from another period is disabled and shows the
        // notification view, while a same-period row is enabled and hides it.
        ShareHelper.enableView(mainView, model.isSamePeriod)
        ShareHelper.visibleView(notificationView, !model.isSamePeriod)
    }

    fun showLoading() {
        // Each placeholder takes the length of the text the field holds now, so it roughly keeps
        // the size of what it replaces.
        UIHelper.setLoadingText(txtDay, txtDay.text.length)
        UIHelper.setLoadingText(txtEnd, txtEnd.text.length)
        UIHelper.setLoadingText(txtDate, txtDate.text.length)
        UIHelper.setLoadingText(txtStart, txtStart.text.length)
        UIHelper.setLoadingText(txtClock, txtClock.text.length)
        UIHelper.setLoadingText(txtEndTime, txtEndTime.text.length)
        UIHelper.setLoadingText(txtRegular, txtRegular.text.length)
        UIHelper.setLoadingText(txtMissing, txtMissing.text.length)
        UIHelper.setLoadingText(txtBillable, txtBillable.text.length)
        UIHelper.setLoadingText(txtOvertime, txtOvertime.text.length)
        UIHelper.setLoadingText(txtStartTime, txtStartTime.text.length)

        clockView.showLoading()
        missingView.showLoading()
        regularView.showLoading()
        billableView.showLoading()
        overtimeView.showLoading()
    }

    fun viewDetails(value: Boolean) {
        viewDetails = value
    }

    /**
     * start and end are nullable; a null value hides its ordinal label below, while the durations
     * are always bound.
     */
    fun updateTime(start: Int?, end: Int?, total: Double, regular: Double, billable: Double, missing: Double, overtime: Double) {
        // Reads the system setting on every bind, so a change in the 12/24-hour preference shows
        // on the next bind.
        val is24HourFormat = DateFormat.is24HourFormat(itemView.context)

        clockView.bindData(DateHelper.minuteToHour(total), false)
        missingView.bindData(DateHelper.minuteToHour(missing), false)
        regularView.bindData(DateHelper.minuteToHour(regular), false)
        billableView.bindData(DateHelper.minuteToHour(billable), false)
        overtimeView.bindData(DateHelper.minuteToHour(overtime), false)
        txtOrdinalEnd.text = DateHelper.getOrdinalString(end)
        txtOrdinalStart.text = DateHelper.getOrdinalString(start)
        txtEndTime.text = ShareHelper.getHourFormat(end, is24HourFormat)
        txtStartTime.text = ShareHelper.getHourFormat(start, is24HourFormat)

        // For example, in 12-hour mode with end null, the end ordinal is hidden and the start
        // ordinal shows if start is set; in 24-hour mode both are hidden.
        ShareHelper.visibleView(txtOrdinalEnd, !is24HourFormat && end != null)
        ShareHelper.visibleView(txtOrdinalStart, !is24HourFormat && start != null)
    }

    /**
     * init
     */
    init {
        itemView.setOnClickListener {
            // model is whatever item was last bound; before any bind it is null and the click does
            // nothing, and rows from another period never open the detail screen.
            if (viewDetails && model?.isSamePeriod == true && model != null) {
                TimesheetDetailActivity.startActivity(it.context, model!!.id)
            }
        }
    }
}
