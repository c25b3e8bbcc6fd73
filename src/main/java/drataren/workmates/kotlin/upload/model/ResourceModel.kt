/*
 * Serializable holder pairing a resource id with an optional thumbnail id and an optional
 * duration.
 */
package drataren.workmates.kotlin.upload.model

import java.io.Serializable

class ResourceModel : Serializable {
    var resourceId: String? = null
    var thumbnailResourceId: String? = null
     var durationInSeconds: Double? = null
}
