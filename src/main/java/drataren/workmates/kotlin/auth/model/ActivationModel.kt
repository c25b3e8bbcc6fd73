package drataren.workmates.kotlin.auth.model

import java.io.Serializable

/**
 * Activation status of an account: its user name and cloudIdType ("Email" or "PhoneNumber").
 */
class ActivationModel : Serializable {
    var userName: String? = null
    var cloudIdType: String? = null
}
