/*
 * Wraps a clock period for display, copying its change stamp and computing a date-range label once
 * at construction.
 */
package drataren.workmates.kotlin.timeClock.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.timeClock.store.TimeClockHelper

class ClockPeriodUIModel(val period: ClockPeriodItem) : IChanged {
    override var lastChanged: Long = period.lastChanged

    val periodName = TimeClockHelper.getPeriodDateString(period.periodStart, period.periodEnd)

    override fun hashCode(): Int {
        return period.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Matches only another wrapper of an equal period, so equality agrees with the hash code
        // taken from that period.
        return period == if (other is ClockPeriodUIModel) other.period else null
    }
}
