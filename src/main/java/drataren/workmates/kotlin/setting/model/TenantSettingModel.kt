/*
 * Serializable tenant-wide configuration that combines feature flags, SMS and host options,
 * birthday and anniversary post styles, and nested administrator and application settings. Boolean
 * and Int fields default to false and zero. Strings, the date, styles and nested models start
 * null, so callers must handle absent values.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable
import java.util.Date
import drataren.workmates.kotlin.feed.model.PostBackgroundModel

class TenantSettingModel : Serializable {
    var isPageEnabled: Boolean = false
    var isHomepageEnabled: Boolean = false
    var isPhoneLoginEnabled: Boolean = false
    var isLocalizationEnabled: Boolean = false
    var subscriptionPlan: String? = null
    var isSmsNotificationEnabled: Boolean = false
    var customCoreHrHostName: String? = null
    var isUploadImageSignatureEnabled: Boolean = false
    var shouldHideOtherCalendarProfiles: Boolean = false
    var isWorkmatesStaticPostStyleEnabled: Boolean = false
    /**
     * Zero is the value when nothing has set it.
     */
    var maxLengthOfShortLinkInSmsNotification: Int = 0
    var extraChannelVisibleDateToHrAdmin: Date? = null
    var workmatesBirthdayPostStyle: PostStyleType? = null
    var workmatesAnniversaryPostStyle: PostStyleType? = null
    var administratorSettings: AdministratorSettingModel? = null
    var applicationSettings: TenantApplicationSettingModel? = null
    /**
     * Background fields are nullable and stored apart from the matching style fields.
     */
    var workmatesBirthdayPostCustomBackground: PostBackgroundModel? = null
    var workmatesAnniversaryPostCustomBackground: PostBackgroundModel? = null
}
