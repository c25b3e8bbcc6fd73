/*
 * Writes a TimesheetItem the caller already has into the TimeClockStore state. It uses the same
 * updateTimesheetDetail path as the network detail actions, with no request and no enabled check.
 */
package drataren.workmates.kotlin.timeClock.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.timeClock.model.TimesheetItem
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class UpdateTimesheetAction(private val sheet: TimesheetItem): ActionBase<TimeClockState>() {
    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java);
    }

    override fun applyChanged(state: TimeClockState?): TimeClockState? {
        return state?.updateTimesheetDetail(sheet);
    }
}
