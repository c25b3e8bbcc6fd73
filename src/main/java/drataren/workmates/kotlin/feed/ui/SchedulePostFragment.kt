/*
 * Lets the user set the time of a post's scheduled date and hand that date back. onInitArguments
 * reads the date from the arguments, and onInitView shows its date and time in two selection
 * boxes. The hour dialog's apply action rewrites the time inside selectedDate. The header's
 * execute action returns selectedDate in an Intent through resultAction, and cancel calls
 * closeAction. The default texts read selectedDate, so they reflect the argument only if
 * onInitArguments ran first.
 */
package drataren.workmates.kotlin.feed.ui

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View

import java.util.Date

import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SelectionBoxView
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.timeOff.ui.CustomizeHourDialog

class SchedulePostFragment : FragmentBase() {
    private lateinit var selectionDate: SelectionBoxView
    private lateinit var selectionTime: SelectionBoxView
    /**
     * Holds both the day and the time returned to the caller. It is null when the argument is
     * missing or is not a Date, and the dialog's apply action replaces it.
     */
    private var selectedDate: Date? = null
    private var dialog: CustomizeHourDialog? = null
    /**
     * Read from the device setting. It decides both the dialog's mode and how the time text is
     * formatted.
     */
    private var is24Format = false
    private lateinit var headerActionView: HeaderActionView

    override fun onInitArguments() {
        super.onInitArguments()
        // The as? cast gives null rather than throwing when the extra is absent or of another
        // type.
        selectedDate = arguments?.getSerializable(ActivityHelper.date()) as? Date
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_schedule_post
    }

    override fun onInitView(view: View) {
        is24Format = DateFormat.is24HourFormat(view.context)
        selectionDate = view.findViewById(R.id.selectionDate)
        selectionTime = view.findViewById(R.id.selectionTime)

        dialog = CustomizeHourDialog(view.context, is24Format)
        headerActionView = view.findViewById(R.id.headerActionView)

        headerActionView.setTitle(getString(R.string.Schedule_Post))
        headerActionView.enableAction(true)

        // Set default value for date textview and time textview
        selectionTime.setText(
            StringHelper.getTimeText(
                DateHelper.getHour(selectedDate), DateHelper.getMinute(
                    selectedDate
                ), is24Format
            )
        )
        selectionDate.setText(DateHelper.getFullDateString(selectedDate))

        // hourSelected is a fractional hour. For 13.5, hour is 13 and 13.5 * 60 % 60 = 30 minutes.
        // For 9.999, 599.94 % 60 truncates to 59, so minutes never round up into the next hour.
        dialog?.setApplyHourAction { hourSelected: Double ->
            val hour = hourSelected.toInt()
            val minutes = (hourSelected * 60 % 60).toInt()
            // Written back so that the execute action returns the chosen time, not just the one
            // shown.
            selectedDate = DateHelper.setTimeToDate(selectedDate, hour, minutes)
            selectionTime.setText(StringHelper.getTimeText(hour, minutes, is24Format))
        }

        selectionDate.setOnClickListener { v: View? -> }

        selectionTime.setOnClickListener { v: View? -> dialog?.show() }

        headerActionView.setExecuteAction(object : IAction0 {
            override fun call() {
                val intent = Intent()
                // selectedDate may still be null here if no date was passed in.
                intent.putExtra(ActivityHelper.date(), selectedDate)
                resultAction?.call(intent)
            }
        })

        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }
}
