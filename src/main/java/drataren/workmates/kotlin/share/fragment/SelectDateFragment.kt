/*
 * Lets the user pick a future date and a quarter-hour time for a post, then either returns the
 * choice to the caller or reschedules an existing post on the server. onInitArguments reads the
 * starting date, the reschedule flag and the feed id. onInitView then links the calendar, the time
 * box, the hour dialog and the header buttons. They all read and rewrite the shared selectedDate,
 * so each change of day or hour passes through updateSelectionTime or updateSameDayDialogTime to
 * keep the dialog's allowed hour range in step with the chosen day.
 */
package drataren.workmates.kotlin.share.fragment

import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import java.util.Date
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.R
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.kotlin.feed.action.UpdateFeedAction
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.share.view.SelectionBoxView
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.timeOff.ui.CustomizeHourDialog

class SelectDateFragment : FragmentBase() {
    private var isReschedule = false

    private var feedId: String? = null

    private var is24Hour = false

    private lateinit var headerActionView: HeaderActionView

    private lateinit var calendarView: CalendarView

    private lateinit var selectionTime: SelectionBoxView

    private var dialog: CustomizeHourDialog? = null

    private lateinit var txtRemove: TextView

    private var selectedDate: Date? = null

    override fun onInitArguments() {
        super.onInitArguments()

        // A missing or mismatched argument falls back to an empty DataParams, so the flag becomes
        // false and the date and feed id stay null.
        val dataParams =  arguments?.getSerializable(ActivityHelper.dataParams()) as? DataParams ?: DataParams()
        isReschedule = dataParams.isRescheduled ?: false
        selectedDate = dataParams.date
        feedId = dataParams.feedId
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_select_date
    }

    override fun onInitView(view: View) {
        txtRemove = view.findViewById(R.id.txtRemove)
        is24Hour = DateFormat.is24HourFormat(view.context)
        calendarView = view.findViewById(R.id.calendarView)
        dialog = CustomizeHourDialog(view.context, is24Hour)
        selectionTime = view.findViewById(R.id.selectionTime)
        headerActionView = view.findViewById(R.id.headerActionView)

        // This is decided before the date is defaulted to now. Remove appears only when a date was
        // passed in and this is not a reschedule.
        UIHelper.setVisibility(txtRemove, selectedDate != null && !isReschedule)

        if (selectedDate == null) {
            selectedDate = Date()
        }

        // Setting the minimum to the current moment keeps past days from being picked.
        calendarView.minDate = Date().time

        headerActionView.enableAction(true)
        headerActionView.setTitle(getString(R.string.Schedule_Post))
        calendarView.date = selectedDate?.time ?: 0

        val today = Date()
        // This may move the time forward. A default of now at 10:20 is not in the future, so it
        // becomes 11:00.
        updateSelectionTime(DateHelper.getHour(selectedDate), DateHelper.getMinute(selectedDate))

        if (DateHelper.isSameDay(selectedDate ?: today, today)) {
            updateSameDayDialogTime(today)
        } else {
            dialog?.setRangeTime(0.0, 24.0)
        }

        dialog?.setApplyHourAction { hour ->
            val now =  Date()
            // The dialog gives hours as a fraction. For example, 14.75 gives hour 14 and minute
            // (885 % 60) = 45.
            updateSelectionTime(hour.toInt(), ((hour * 60) % 60).toInt())

            if (DateHelper.isSameDay(selectedDate ?: now, now)) {
                updateSameDayDialogTime(now)
            } else {
                dialog?.setRangeTime(0.0, 24.0)
            }
        }

        txtRemove.setOnClickListener {
            executeSelection(null)
        }

        selectionTime.setOnClickListener {
            dialog?.setTime(DateHelper.getHour(selectedDate), DateHelper.getMinute(selectedDate))
            dialog?.show()
        }

        // The old hour and minute are read before selectedDate is replaced, so the clock time
        // carries over to the new day.
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val today =  Date()
            val hour = DateHelper.getHour(selectedDate)
            val minute = DateHelper.getMinute(selectedDate)
            val sameDay = DateHelper.isSameDay(today, year, month, dayOfMonth)
            selectedDate = DateHelper.toDate(year, month, dayOfMonth, hour, minute)

            // Only today needs the time pushed past now and the dialog limited to later hours.
            // Other days open the dialog's full 0 to 24 range with the kept time.
            if (sameDay) {
                updateSelectionTime(hour, minute)
                updateSameDayDialogTime(today)
            } else {
                dialog?.setTime(0.0, 24.0, hour, minute)
            }

            headerActionView.enableAction(true)
        }

        headerActionView.setExecuteAction(object: IAction0 {
            override fun call() {
                if (selectedDate != null) {
                    if (isReschedule) {
                        context?.let {
                            // The chosen local time is turned into UTC in server format and sent
                            // as publishedDate.
                            val dateServerFormat = DateHelper.toServerFormatWithFraction(DateHelper.toUTC(selectedDate!!))
                            ShareHelper.executePost(it, UrlHelper.rescheduleFeedUrl(feedId), JsonHelper.jsonString("publishedDate", dateServerFormat), FeedItem::class.java,
                            object: IAction2<Any?, Any?> {
                                override fun call(data: Any?, error: Any?) {
                                    val errorData = error as ErrorModel?
                                    val feedData = data as FeedItem?
                                    if (errorData != null) {
                                        // This server error code gets the past-time message. Any
                                        // other error gets the generic one.
                                        if (errorData.error == "PublishedDateMustBeGreaterThanCurrentDate") {
                                            SnackBarMessage.showError(getString(R.string.Scheduling_a_post_for_a_past_time_is_not_allowed))
                                        } else {
                                            SnackBarMessage.showGenericError()
                                        }
                                    } else {
                                        // On success, UpdateFeedAction starts with the returned
                                        // item and the screen closes. Nothing is closed on error,
                                        // so the user can pick again.
                                        feedData?.let {UpdateFeedAction(it).start()  }
                                        closeAction?.call()
                                    }
                                }

                            })

                        }
                    } else {
                        executeSelection(selectedDate)
                    }
                }
            }
        })

        headerActionView.setCancelAction(object: IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    /**
     * A null date means the schedule is removed. Either way the caller gets an intent holding a
     * DATE-type DataParams.
     */
    private fun executeSelection(date: Date?) {
        val intent = Intent()
        val dataParams = DataParams(DataParamType.DATE)
        dataParams.date = date
        intent.putExtra(ActivityHelper.dataParams(), dataParams)
        resultAction?.call(intent)
    }

    /**
     * Allowed hours start one hour after the current hour and are capped at 24. At 23:40 this
     * gives 24, leaving an empty 24 to 24 range.
     */
    private fun updateSameDayDialogTime(today: Date) {
        var hour = DateHelper.getHour(today) + 1
        if (hour > 24) {
            hour = 24
        }

        dialog?.setRangeTime(hour.toDouble(), 24.0)
    }

    /**
     * Normalises the time, writes it into selectedDate, and refreshes both the time box text and
     * the dialog.
     */
    private fun updateSelectionTime(hour: Int, minutes: Int) {
        val today = Date()
        var hourValue = hour
        var minutesValue = minutes

        // A time that is not in the future moves to the start of the next hour
        if ((selectedDate?.time ?: 0) <= today.time) {
            minutesValue = 0
            hourValue = DateHelper.getHour(today) + 1
        }

        // A next hour of 24 after 23:xx is capped, and the cap also applies to any hour passed in.
        if (hourValue > 24) {
            hourValue = 24
        }

        // Round minutes down to a 15-minute step
        if (minutesValue % 15 > 0) {
            minutesValue -=  (minutesValue % 15)
        }

        // Write back first, so later calls to getHour and getMinute see the adjusted time.
        selectedDate = DateHelper.setTimeToDate(selectedDate, hourValue, minutesValue)

        val timeText = StringHelper.getTimeText(hourValue, minutesValue, is24Hour)

        selectionTime.setText(timeText)
        // The first value is the time as a fraction of an hour. For 9:30 it is 30/60 + 9 = 9.5.
        dialog?.setTime(minutesValue.toDouble() / 60 + hourValue, 24.0, hourValue, minutesValue)
    }
}
