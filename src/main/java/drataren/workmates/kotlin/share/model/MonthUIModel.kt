/*
 * Calendar month entry whose lastChanged starts at the date's epoch milliseconds, with a mutable
 * selectedDate.
 */
package drataren.workmates.kotlin.share.model

import java.util.Date

import drataren.android.framework.database.store.IChanged

/**
 * Model for calendar month
 */
class MonthUIModel(
    val date: Date,
    val month: Int,
    val year: Int
) : IChanged {
    override var lastChanged: Long = date.time
    var selectedDate: Date? = null
}
