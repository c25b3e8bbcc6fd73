/*
 * Persists EmployeeState as JSON and opts out of clearing. Once the state is initialized, it
 * replays each pending favorite add or delete as an UpdateFavoriteEmployeeAction.
 */
package drataren.workmates.kotlin.employee.store

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteEmployeeAction

class EmployeeStore: JsonStore<EmployeeState>() {
    override fun onInitState(s: EmployeeState?) {
        super.onInitState(s)
        if (s == null) return

        val list = s.pendingFavorites
        // Each pending entry starts its own action, with the add or delete flag and the list it
        // recorded.
        list.forEach {
            UpdateFavoriteEmployeeAction(it.id, it.isAdd, it.list).start()
        }
    }

    override fun hasClear(): Boolean = false

    override fun newState(): EmployeeState = EmployeeState()

    override fun jsonClass(): Class<EmployeeState> = EmployeeState::class.java
}
