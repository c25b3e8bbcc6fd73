package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable

/**
 * Đại diện cho tóm tắt kỳ lương.
 */
class PeriodSummaryItem : Serializable {
    /**
     * Tổng số phút làm việc trong 1 kỳ lương.
     */
    var totalMinutes: Double = 0.0

    /**
     * Tổng số phút làm việc bình thường.
     */
    var regularMinutes: Double = 0.0

    /**
     * Tổng số phút còn thiếu.
     */
    var missingMinutes: Double = 0.0

    /**
     * Tổng số phút làm việc ngoài giờ.
     */
    var overtimeMinutes: Double = 0.0

    /**
     * Tổng số phút làm việc có lương tính tiền.
     */
    var billableMinutes: Double = 0.0

    /**
     * Trạng thái đồng bộ hoá của kỳ lương.
     */
    var isSynced: Boolean = false
}
