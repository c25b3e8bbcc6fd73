/*
 * Applies a ClockSettingModel the caller already holds to the TimeClockStore state. Unlike
 * SyncClockSettingAction, it makes no network call and has no time clock enabled check.
 */
package drataren.workmates.kotlin.timeClock.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.store.TimeClockState
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class UpdateClockSettingAction(private val settings: ClockSettingModel): ActionBase<TimeClockState>() {
    override fun getStore(): StoreBase<TimeClockState> {
        return StoreFactory.getStore(TimeClockStore::class.java);
    }

    override fun applyChanged(state: TimeClockState?): TimeClockState? {
        // When the store has no state yet, the result stays null.
        return state?.updateSettingModel(settings)
    }
}
