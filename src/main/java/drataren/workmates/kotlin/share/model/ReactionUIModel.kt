/*
 * Wraps one reaction string as an IChanged whose lastChanged starts at zero.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.database.store.IChanged

/**
 * Model for select emoji
 */
class ReactionUIModel(val react: String) : IChanged {
    override var lastChanged: Long = 0
}
