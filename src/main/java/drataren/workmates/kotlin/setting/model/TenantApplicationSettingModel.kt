/*
 * Serializable set of tenant application feature flags, all false until set. It is nested under
 * TenantSettingModel.applicationSettings, which is nullable, so reading any flag needs a null
 * check on that parent first.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class TenantApplicationSettingModel : Serializable {
    var isKudosEnabled: Boolean = false
    var isPortalEnabled: Boolean = false
    var isSurveysEnabled: Boolean = false
    var isTimeOffEnabled: Boolean = false
    var isGiftCardEnabled: Boolean = false
    var isWorkmatesEnabled: Boolean = false
    var isTimeClockEnabled: Boolean = false
    var isCustomRewardEnabled: Boolean = false
    var isTransferPointEnabled: Boolean = false
    var isSpendingLimitEnabled: Boolean = false
    var isKudosWithRewardsEnabled: Boolean = false
}
