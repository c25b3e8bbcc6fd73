/*
 * Serializable file description with name, storage id, optional image size, content type, byte
 * size and a thumbnail flag that is off by default.
 */
package drataren.workmates.kotlin.upload.model

import java.io.Serializable

class UploadModel
    : Serializable {
    var fileName: String? = null
    var storageId: String? = null
    var imageWidth: Int? = null
    var imageHeight: Int? = null
    var shouldTryGenerateThumbnail = false
    var contentType: String? = null
    var fileSize = 0L
}
