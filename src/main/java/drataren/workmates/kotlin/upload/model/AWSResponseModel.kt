package drataren.workmates.kotlin.upload.model

import java.io.Serializable

/**
 * The answer of resource/cloud/upload-url: the storage name and the URL to upload the file to.
 */
class AWSResponseModel : Serializable {
    var fileName: String? = null
    var storageId: String? = null
    var uploadUrl: String? = null
}
