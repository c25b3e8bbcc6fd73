/*
 * Serializable holder for a file's name, size and content type, plus an expiry defaulting to 10
 * seconds.
 */
package drataren.workmates.kotlin.upload.model

import java.io.Serializable

class AWSRequestModel : Serializable {
    var fileName: String? = null
    var fileSize = 0L
    var contentType: String? = null
    var expiresInSeconds = 10
}
