/*
 * Maps home page widget kinds to integer codes held in type. The codes cover 7 to 27, each once,
 * but are declared out of numeric order. Ordinal therefore differs from type, so look up by type.
 */
package drataren.workmates.kotlin.setting.model

enum class WidgetType(val type: Int) {
    APPS(10),
    MY_ASSIGNED_TASKS(11),
    REFERRAL_AND_IDEAS(12),
    YOUR_PROFILE(7),
    REPORT(8),
    MANAGER_AND_DIRECT_REPORT(9),
    INBOX(13),
    INTEGRATIONS(14),
    ANNOUNCEMENT_AND_ADVOCACY(15),
    LATEST_POST(16),
    COMPANY_EVENTS(17),
    WHO_IS_OUT(18),
    KUDOS_POST(19),
    BIRTHDAYS_AND_ANNIVERSARIES(20),
    TIME_OFF(21),
    TIME_CLOCK(22),
    MY_WALLET(23),
    MY_KUDOS(24),
    KUDOS_LEADER_BOARD(25),
    CHANNELS(26),
    PORTALS(27)
}
