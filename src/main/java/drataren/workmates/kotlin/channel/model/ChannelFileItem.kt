/*
 * Entity describing a channel file: its name, who uploaded and last updated it and when, resource
 * ids, type, permissions, size and privacy settings.
 */
package drataren.workmates.kotlin.channel.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.kotlin.share.model.FilePermission
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.social.models.RestrictModel

class ChannelFileItem : EntityBase<String>() {
    var name: String = ""
    var updatedByEmployeeId: String? = null
    var uploadedByEmployeeId: String? = null
    var updatedOn: Date? = null
    /**
     * Defaults to the moment the object is created, unlike updatedOn, which stays null until set.
     */
    var uploadedOn: Date = Date()
    var resourceId: String? = null
    var thumbnailResourceId: String? = null
    var resourceType: ResourceType? = null
    var permissions: FilePermission? = null
    var sizeInBytes: Double = 0.0

    var privacyType: String? = null
    var privacies: List<RestrictModel>? = null
}
