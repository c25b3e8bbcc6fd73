/*
 * Two serializable setting-update flags, notify-audience and comments-enabled, default false.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class Permission : Serializable {

    var canUpdateNotifyAudienceSetting = false
    var canUpdateAreCommentsEnabledSetting = false
}
