package drataren.workmates.kotlin.auth.model

import java.io.Serializable

/**
 * The account behind a reset or verification link: employee id with its e-mail or phone.
 */
class UserInfoModel : Serializable {
    var employeeId: String? = null
    var email: String? = null
    var accountPhone: String? = null
}
