package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable

/**
 * Both values are minutes held as Double and default to zero.
 */
class ClockOutModel : Serializable {
    /**
     * Số phút làm việc của ngày.
     */
    var todayLoggedMinutes: Double = 0.0
    /**
     * Tổng số phút còn thiếu.
     */
    var missingMinutes: Double = 0.0
}
