package drataren.workmates.kotlin.auth.model

import java.io.Serializable

/**
 * A token reply from the account endpoints; error names the failure, if any.
 */
class LoginModel : Serializable {
    var token: String? = null
    var error: String? = null
}
