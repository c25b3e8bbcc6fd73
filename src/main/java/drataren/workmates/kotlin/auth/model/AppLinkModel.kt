/*
 * Serializable carrier for an app link's type, url and optional employee id. The mutable fields
 * default to null, except isResetPassword (true) and isTimeOff (false).
 */
package drataren.workmates.kotlin.auth.model

import java.io.Serializable

class AppLinkModel(val type: AppLinkType, val url: String?, val employeeId: String? = null) : Serializable {
    var taskId: String? = null
    var linkType: String? = null
    var isResetPassword = true
    var bundledPostsNotificationId: String? = null
    var isTimeOff = false
}
