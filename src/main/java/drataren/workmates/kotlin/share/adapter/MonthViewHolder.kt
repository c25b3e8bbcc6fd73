/*
 * Builds the week rows of one calendar month and routes day taps out to a listener. bindData walks
 * a Calendar from the 1st of the model's month, one day at a time. It drops each date into the
 * weekday slot of the current WeekUIModel and opens a new one after lastDayOfWeek, then binds
 * those models to the WeekTextViews in order. A tap in any row goes through onDayClickAction,
 * which hands the date to every row and then calls clickAction with this holder.
 */
package drataren.workmates.kotlin.share.adapter

import android.view.View
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import java.util.Locale
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import rx.functions.Action1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.MonthUIModel
import drataren.workmates.shared.ui.view.WeekTextView
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.timeOff.model.WeekUIModel

/**
 * Shows one month as up to six week rows. Each row starts on firstDayOfWeek.
 */
class MonthViewHolder(itemView: View, private val locale: Locale, firstDayOfWeek: Int) : RecyclerViewHolder<MonthUIModel>(itemView) {
    private val txtDay: TextView = itemView.findViewById(R.id.txtDay)
    private val weekView1 = itemView.findViewById<WeekTextView>(R.id.weekView1)
    private val weekView2 = itemView.findViewById<WeekTextView>(R.id.weekView2)
    private val weekView3 = itemView.findViewById<WeekTextView>(R.id.weekView3)
    private val weekView4 = itemView.findViewById<WeekTextView>(R.id.weekView4)
    private val weekView5 = itemView.findViewById<WeekTextView>(R.id.weekView5)
    private val weekView6 = itemView.findViewById<WeekTextView>(R.id.weekView6)
    private val weekViews: ArrayList<WeekTextView>
    /**
     * Receives this holder and the tapped date after every row has been given the date.
     */
    private var clickAction: IAction2<in MonthViewHolder, in Date>? = null
    /**
     * Weekday that closes a row; derived once from firstDayOfWeek in init.
     */
    private val lastDayOfWeek: Int

    override fun bindData(model: MonthUIModel) {
        val calendar = Calendar.getInstance(locale)
        calendar.time = Date()
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Pinning the day to 1 keeps the month from rolling over when today's day is past the end
        // of the model's month, such as the 31st against a 30-day month. model.month is used as a
        // zero-based Calendar.MONTH value.
        calendar.set(Calendar.DATE, 1)
        calendar.set(Calendar.YEAR, model.year)
        calendar.set(Calendar.MONTH, model.month)
        // Group the days of the month into weeks, starting a new week after lastDayOfWeek
        val dates = ArrayList<WeekUIModel>()
        var month = model.month
        var weekModel = WeekUIModel()
        dates.add(weekModel)
        // The loop ends at the first date that falls in the next month. With lastDayOfWeek SUNDAY,
        // a 31-day month starting on a Saturday gives rows of 2, 7, 7, 7, 7 and 1 days, filling
        // all six week views.
        while (true) {
            if (model.month == month) {
                val date = DateTimeHelper.getDateWithoutTime(calendar.time)
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                when (dayOfWeek) {
                    Calendar.SUNDAY -> weekModel.sun = date
                    Calendar.MONDAY -> weekModel.mon = date
                    Calendar.TUESDAY -> weekModel.tue = date
                    Calendar.WEDNESDAY -> weekModel.wed = date
                    Calendar.THURSDAY -> weekModel.thu = date
                    Calendar.FRIDAY -> weekModel.fri = date
                    Calendar.SATURDAY -> weekModel.sat = date
                }
                if (dayOfWeek == lastDayOfWeek) {
                    weekModel = WeekUIModel()
                    dates.add(weekModel)
                }
            } else {
                break
            }
            calendar.add(Calendar.DATE, 1)
            month = calendar[Calendar.MONTH]
        }

        val size = dates.size
        // Each week model goes to the week view at the same index, which is shown through
        // ShareHelper.visibleView before it is bound.
        for(index in weekViews.indices) {
            val hasDate = index < size
            ShareHelper.visibleView(weekViews[index], hasDate)
            if (!hasDate) {
                return
            }
            val weekView = weekViews[index]
            weekView.bindData(dates[index])
        }
    }

    /**
     * Every row of the month receives the tapped date, not only the row that was tapped, before
     * the listener is told.
     */
    private fun onDayClickAction(date: Date) {
        for (weekView in weekViews) {
            weekView.setSelectedDate(date)
        }
        clickAction?.call(this, date)
    }

    fun bindTitle(year: Int) {
        val monthModel = model
        // With no model the comparison is against year 0; the flag tells DateHelper whether the
        // month's year differs from the given one.
        val isDifferentYear = year != (monthModel?.year ?: 0)
        txtDay.text = DateHelper.getMonthYearString(monthModel?.date, isDifferentYear)
    }

    fun setClickAction(clickAction: IAction2<in MonthViewHolder, in Date>?) {
        this.clickAction = clickAction
    }

    /**
     * Runs after the week view fields above are initialised, so all six views exist. weekViews is
     * assigned here because it has no initializer.
     */
    init {
        weekView1.setFirstDayOfWeek(firstDayOfWeek)
        weekView2.setFirstDayOfWeek(firstDayOfWeek)
        weekView3.setFirstDayOfWeek(firstDayOfWeek)
        weekView4.setFirstDayOfWeek(firstDayOfWeek)
        weekView5.setFirstDayOfWeek(firstDayOfWeek)
        weekView6.setFirstDayOfWeek(firstDayOfWeek)
        lastDayOfWeek = DateTimeHelper.getLastDayOfWeek(firstDayOfWeek)
        weekView1.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekView2.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekView3.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekView4.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekView5.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekView6.setDayClickAction(Action1<Date> { date -> onDayClickAction(date) })
        weekViews = arrayListOf(weekView1, weekView2, weekView3,
                weekView4, weekView5, weekView6)
    }

    /**
     * Depends only on whether date is non-null, not on the dates in this month.
     */
    fun isSelected(date: Date?): Boolean {
        return date != null
    }
}
