/*
 * Serializable pair of an optional timesheet type and clock period.
 */
package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable

class TimesheetParam: Serializable {
    var type: TimesheetType? = null
    var period: ClockPeriodItem? = null
}
