package drataren.workmates.kotlin.share.model

/**
 * The error body of an API answer: a code and a readable message.
 */
open class ErrorModel {
    var error: String? = null
    var errorMessage: String? = null
}
