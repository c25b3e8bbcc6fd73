package drataren.workmates.kotlin.timeClock.model

/**
 * Body of time-clock/manual-clock: the location plus the entered in and out minutes of the day.
 */
class ManualClockModel : LocationModel() {
    var startMinute: Int = 0
    var endMinute: Int = 0
}
