package drataren.workmates.kotlin.share.model

import java.io.Serializable

/**
 * A signature: typed text (userSignature) or a drawn one stored as a resource.
 */
class SignatureModel : Serializable {
    var userSignature: String? = null
    var resourceId: String? = null
}
