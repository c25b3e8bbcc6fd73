/*
 * Configures the JSON-backed store for TaskState by supplying a fresh empty state and the class
 * the state is read as.
 */
package drataren.workmates.kotlin.task.store

import drataren.android.framework.database.store.JsonStore

class TaskStore : JsonStore<TaskState>() {
    override fun newState(): TaskState {
        return TaskState()
    }

    override fun jsonClass(): Class<TaskState> {
        return TaskState::class.java
    }
}
