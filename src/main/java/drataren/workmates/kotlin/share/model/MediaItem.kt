/*
 * EntityBase with a String type argument plus a nullable resourceId.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.database.store.EntityBase

class MediaItem: EntityBase<String>() {
    var resourceId:String? = null
}
