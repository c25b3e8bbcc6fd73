/*
 * Entity keyed by a String id that holds one optional color string.
 */
package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.EntityBase

class ChannelColorItem : EntityBase<String>() {
    var color: String? = null
}
