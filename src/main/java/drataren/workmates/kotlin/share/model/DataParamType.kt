/*
 * Sixteen constants used as the optional type tag of DataParams; declaration order fixes each
 * ordinal and the order of values().
 */
package drataren.workmates.kotlin.share.model

enum class DataParamType {
    DATE,
    CROP,
    POST_SETTING,
    PAGE,
    PORTAL,
    PAGE_DETAIL,
    CHANNEL_FILE,
    ANNOUNCE_POST_SETTING,
    CHANNEL_TEXT,
    CHANNEL_LINK,
    CHANNEL_RECENT_HIRE,
    KUDOS_POINTS,
    EMPLOYEE,
    BALANCE_SUMMARY,
    NOTIFICATION_SETTING,
    SURVEY
}
