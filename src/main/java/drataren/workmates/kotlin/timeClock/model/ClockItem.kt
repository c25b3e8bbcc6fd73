/*
 * A string-keyed stored entity that adds no fields of its own.
 */
package drataren.workmates.kotlin.timeClock.model

import drataren.android.framework.database.store.EntityBase

class ClockItem : EntityBase<String>() {
}
