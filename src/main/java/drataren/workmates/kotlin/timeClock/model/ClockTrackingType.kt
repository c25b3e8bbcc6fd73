/*
 * The two ways clock time can be tracked: automatic or manual.
 */
package drataren.workmates.kotlin.timeClock.model

enum class ClockTrackingType {
    Auto,
    Manual
}
