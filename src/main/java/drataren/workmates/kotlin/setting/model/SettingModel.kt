/*
 * Serializable root grouping push, in-app, email and tenant settings; any section may be null.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class SettingModel : Serializable {

    var push: PushSettingModel? = null
    var inApp: InAppSettingModel? = null
    var email: EmailSettingModel? = null
    var tenant: TenantSettingModel? = null

}
