/*
 * Lists which minute figure a timesheet lookup selects by type.
 */
package drataren.workmates.kotlin.timeClock.model

enum class TimesheetType {
    Total,
    Regular,
    Overtime,
    Missing,
    Billable
}
