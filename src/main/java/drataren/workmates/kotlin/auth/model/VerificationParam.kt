package drataren.workmates.kotlin.auth.model

import drataren.workmates.account.model.VerificationItem
import java.io.Serializable

/**
 * What the two-step verification screen needs: the sign-in it repeats with the code, and the
 * methods and lost-access link the server gave.
 */
class VerificationParam : Serializable {
    var accessVerificationUrl: String? = null
    var verificationTypes: List<VerificationItem>? = null
    var email: String? = null
    var password: String? = null
    var userId: String? = null
    var verificationEmail: String? = null
}
