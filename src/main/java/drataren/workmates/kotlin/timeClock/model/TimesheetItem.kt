/*
 * Holds the figures for one date on a timesheet, as minute counts for regular, overtime, missing,
 * time-off, total, billable and working-day time, plus flags for period, lock and edit state and
 * optional working-history details.
 */
package drataren.workmates.kotlin.timeClock.model

import java.util.ArrayList
import java.util.Date

import drataren.android.framework.database.store.EntityBase

class TimesheetItem: EntityBase<String>() {
    var date = Date()
    var regularMinutes = 0.0
    var allowOvertime = false
    var overtimeMinutes = 0.0
    var missingMinutes = 0.0
    var timeOffMinutes = 0.0
    var totalMinutes = 0.0
    var billableMinutes = 0.0
    var isSamePeriod = true
    var isLocked = false
    var canEdit = false
    var startMinutes: Int? = null
    var endMinutes: Int? = null
    var workingDayMinutes = 0.0
    var workingHistoryDetails: ArrayList<TimeSheetWorkingItem>? = null
}
