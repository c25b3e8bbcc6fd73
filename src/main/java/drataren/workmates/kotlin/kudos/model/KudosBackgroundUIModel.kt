/*
 * Groups up to three kudos backgrounds, each paired with its name, into one list entry with a
 * system flag.
 */
package drataren.workmates.kotlin.kudos.model

import java.util.Date

import drataren.android.framework.database.store.IChanged

class KudosBackgroundUIModel : IChanged {
    var item1: KudosBackgroundItem? = null
    var bgName1: String? = null

    var item2: KudosBackgroundItem? = null
    var bgName2: String? = null

    var item3: KudosBackgroundItem? = null
    var bgName3: String? = null

    var isSystem: Boolean? = null

    /**
     * Defaults to the creation time in epoch milliseconds.
     */
    override var lastChanged: Long = Date().time
}
