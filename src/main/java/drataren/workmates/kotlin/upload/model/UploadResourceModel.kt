/*
 * Outcome of an upload job, holding either the uploaded values or a cancel marker.
 */
package drataren.workmates.kotlin.upload.model

import drataren.workmates.shared.model.ApiFileInfo

/**
 * UploadFileWorker sets isCancel to true when it gives up, and then leaves the other fields null.
 */
class UploadResourceModel(val isCancel: Boolean = false) {
    var resource: String? = null
    var resources: ArrayList<String>? = null
    var media: ArrayList<ApiFileInfo>? = null
    var attachments: ArrayList<String>? = null
}
