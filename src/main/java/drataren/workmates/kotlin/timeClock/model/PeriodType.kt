package drataren.workmates.kotlin.timeClock.model

/**
 * Loại kỳ lương mà khi đó người dùng sẽ được trả lương 1 lần.
 */
enum class PeriodType {
    /**
     * Hàng tuần.
     */
    Weekly,

    /**
     * Hàng tháng.
     */
    Monthly,

    /**
     * 2 lần 1 tháng
     */
    TwiceAMonth,

    /**
     * 2 tuần 1 lần
     */
    EveryOtherWeek
}
