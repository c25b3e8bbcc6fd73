/*
 * Lists the kinds of widget a channel can show, from custom content to company feeds.
 */
package drataren.workmates.kotlin.channel.model

enum class ChannelWidgetType {
    Text,
    Pictures,
    Links,
    WhoIsOut,
    Announcements,
    UpcomingEvents,
    CompanyFeedTags,
    KudosLeaderboard,
    UpcomingBirthdays,
    UpcomingAnniversary,
    RecentHires,
    RecentFiles
}
