/*
 * Lists months as MonthViewHolder rows for picking a date, and remembers the last picked date and
 * its holder. Each holder is built with the adapter's locale and firstDayOfWeek, and its day taps
 * are recorded here before dateAction hears of them. Every bind sets the month title against the
 * adapter's year.
 */
package drataren.workmates.kotlin.share.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.Date
import java.util.Locale
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.model.MonthUIModel

class SelectDateAdapter(
        private val locale: Locale,
        private val year: Int,
        private val firstDayOfWeek: Int,
        dateAction: IAction1<in Date?>) : DetectRecyclerAdapter<MonthUIModel, MonthViewHolder>() {
    var selectedDate: Date? = null
        private set
    private var selectedHolder: MonthViewHolder? = null
    private val dateAction: IAction1<in Date?>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_month_item, parent, false)
        val holder = MonthViewHolder(itemView, locale, firstDayOfWeek)
        // The tap listener stores the holder and date before calling dateAction, so the callback
        // already sees the new selectedDate.
        holder.setClickAction(IAction2 { t1, t2 ->
            selectedHolder = t1
            selectedDate = t2
            dateAction.call(t2)
        })
        return holder
    }

    override fun onBindHolder(holder: MonthViewHolder, position: Int) {
        super.onBindHolder(holder, position)
        // isSelected only checks for a non-null date, so once a date is picked, each newly bound
        // holder becomes selectedHolder.
        if (holder.isSelected(selectedDate)) {
            selectedHolder = holder
        }
        holder.bindTitle(year)
    }

    init {
        this.dateAction = dateAction
    }
}
