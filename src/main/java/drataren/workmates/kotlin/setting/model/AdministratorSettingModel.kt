/*
 * Serializable holder of tenant administrator feature flags, each false until a caller or
 * deserializer sets it.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class AdministratorSettingModel : Serializable {
    var isGiphyEnabled = false
    var isFeelingEnabled = false
    var canCreateNewHirePost = false
    var canCreatePromotionPost = false
    var isPostCensoringEnabled = false
    var isCompanyAnnouncementEnabled = false
}
