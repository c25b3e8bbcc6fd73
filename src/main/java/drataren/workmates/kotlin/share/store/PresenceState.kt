/*
 * Tracks which employees are online, each mapped to the time it was last marked online. Both
 * mutators change the map in place and return a new PresenceState that shares the same map
 * instance and gets a fresh lastChanged time from its constructor.
 */
package drataren.workmates.kotlin.share.store

import drataren.android.framework.database.store.IChanged
import drataren.android.framework.database.store.IState
import java.util.Date
import java.util.HashMap

class PresenceState: IState, IChanged {
    override var lastChanged: Long = System.currentTimeMillis()
    var onlineMap = HashMap<String/*employeeId*/, Date>()

    private fun clone(state: PresenceState): PresenceState{
        val newState = PresenceState()
        newState.onlineMap = state.onlineMap
        return newState
    }

    /**
     * Replaces the whole set: ids missing from onlines are dropped, and each listed id gets the
     * current time.
     */
    fun update(onlines: List<String>): PresenceState {
        onlineMap.clear()
        for (id in onlines) {
            onlineMap[id] = Date()
        }
        return clone(this)
    }

    fun presence(id: String, online: Boolean): PresenceState {
        if (online) {
            onlineMap[id] = Date()
        } else {
            onlineMap.remove(id)
        }
        return clone(this)
    }
}
