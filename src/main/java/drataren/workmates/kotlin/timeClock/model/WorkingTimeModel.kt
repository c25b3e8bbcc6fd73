package drataren.workmates.kotlin.timeClock.model

/**
 * Body of the timesheet day update: the location plus the edited working rows.
 */
class WorkingTimeModel : LocationModel() {
    var workingHistoryDetails: List<TimeSheetWorkingItem> = ArrayList()
}
