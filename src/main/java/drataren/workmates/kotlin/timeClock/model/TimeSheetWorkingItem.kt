package drataren.workmates.kotlin.timeClock.model

import drataren.android.framework.database.store.EntityBase

/**
 * Start and end are minute values; either may be null.
 */
class TimeSheetWorkingItem : EntityBase<String>() {
    /**
     * Thời gian bắt đầu tính bằng phút
     */
    var startMinute: Int? = null

    /**
     * Thời gian kết thúc tính bằng phút
     */
    var endMinute: Int? = null
}
