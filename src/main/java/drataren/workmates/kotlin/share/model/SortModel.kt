/*
 * Serializable sort settings: a show-as-list flag, sort direction and sort key, defaulting to NAME
 * ascending.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.Date
import drataren.android.framework.database.store.IChanged

/**
 * lastChanged is transient, so a deserialized copy holds 0, because Java deserialization skips
 * this class's initializers.
 */
open class SortModel : Serializable, IChanged {
    var showAsList = false

    //*****************************************************
    // Interface members
    //*****************************************************
    @Transient
    override var lastChanged = Date().time

    var ascSort = true

    var type: SortType = SortType.NAME
}
