package drataren.workmates.kotlin.timeClock.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase

/**
 * Both dates default to the time the item is created, so an unfilled period starts and ends at the
 * same moment.
 */
class ClockPeriodItem : EntityBase<String>() {

    /**
     * Thời điểm bắt đầu thời gian làm việc của nhân viên.
     */
    var periodStart: Date = Date()

    /**
     * Thời điểm kết thúc thời gian làm việc của nhân viên.
     */
    var periodEnd: Date = Date()

    /**
     * True nếu người dùng không có quyền cập nhật lại timesheet trong thời gian bị lock.
     */
    var isLocked: Boolean = false

    /**
     * True nếu là kỳ lương hiện tại.
     */
    var isCurrent: Boolean = false

    /**
     * Loại kỳ lương.
     */
    var periodType: PeriodType = PeriodType.Weekly

    var canUpdate: Boolean = false

    var policyId: String = ""
}
