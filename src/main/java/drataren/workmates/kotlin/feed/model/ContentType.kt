/*
 * Fourteen post content kinds; ordinals follow declaration order, so inserting a value shifts
 * every ordinal after it.
 */
package drataren.workmates.kotlin.feed.model

enum class ContentType {
    TextPost,
    AvailabilityStatusPost,
    WorkAnniversaryPost,
    BirthdayPost,
    CompanyEventPost,
    AnnounceHirePost,
    KudosPost,
    SpotlightPost,
    LeaveRequestPost,
    AdvocacyPost,
    PollPost,
    PagePost,
    MandatoryReadPost,

    /**
     * Promotion post
     */
    PromotionPost,
}
