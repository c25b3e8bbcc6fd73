/*
 * Wraps a timesheet working entry for editing. Its start and end minutes are copied into temporary
 * fields, so edits do not touch the entry itself. UI flags track the wrapper's position, validity
 * and whether it may be edited.
 */
package drataren.workmates.kotlin.timeClock.model

import drataren.android.framework.database.store.IChanged

class TimeSheetWorkingUIModel(val working: TimeSheetWorkingItem) : IChanged {
    override var lastChanged: Long = working.lastChanged
    var allowUpdate = true
    var isLastItem = false
    var isValid: Boolean = true
    var index: Int = 0

    var tmpStartMinute = working.startMinute
    var tmpEndMinute = working.endMinute

    override fun hashCode(): Int {
        return working.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return working == if (other is TimeSheetWorkingUIModel) other.working else null
    }

    /**
     * Copies every temporary edit and flag into a new wrapper that shares the same underlying
     * entry.
     */
    fun cloneNewModel(): TimeSheetWorkingUIModel {
        val clone = TimeSheetWorkingUIModel(working)
        clone.tmpStartMinute = tmpStartMinute
        clone.tmpEndMinute = tmpEndMinute
        clone.lastChanged = lastChanged
        clone.allowUpdate = allowUpdate
        clone.isLastItem = isLastItem
        clone.isValid = isValid
        clone.index = index
        return clone
    }
}
