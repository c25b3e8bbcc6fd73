package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable
import java.util.Date

/**
 * Minute counts are Doubles defaulting to zero; tracking type and clock times stay null until set.
 */
class ClockSettingModel : Serializable {
    /**
     * Loại chấm công (Auto hoặc Manual).
     */
    var trackingType: ClockTrackingType? = null

    /**
     * True nếu kỳ lương hiện tại đã bị khóa
     */
    var isCurrentPeriodLocked: Boolean = false

    /**
     * Thời điểm bấm giờ đi làm gần nhất
     */
    var lastClockedIn: Date? = null

    /**
     * Thời điểm bấm giờ về gần nhất
     */
    var lastClockedOut: Date? = null

    /**
     * Tổng số phút còn thiếu.
     */
    var missingMinutes: Double = 0.0

    /**
     * Số phút hôm nay đã làm việc.
     */
    var todayLoggedMinutes: Double = 0.0

    var isBeforeStartDate: Boolean = false
    var isGeologicalRestrictionsEnabled: Boolean = false
}
