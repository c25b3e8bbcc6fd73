/*
 * Persists TimeClockState as JSON, and after the base class sets up a state it calls updateCurrent
 * to refill that state's transient per-period maps.
 */
package drataren.workmates.kotlin.timeClock.store

import drataren.android.framework.database.store.JsonStore

class TimeClockStore: JsonStore<TimeClockState>(false) {
    override fun onInitState(s: TimeClockState?) {
        super.onInitState(s)
        s?.updateCurrent()
    }

    override fun newState(): TimeClockState {
        return TimeClockState()
    }

    override fun jsonClass(): Class<TimeClockState> {
        return TimeClockState::class.java
    }
}
