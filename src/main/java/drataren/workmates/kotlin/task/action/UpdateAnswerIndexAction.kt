/*
 * Passes fieldIndex for the survey under surveyKey to TaskState.updateLatestAnswer on the
 * TaskStore state, and a null state stays null.
 */
package drataren.workmates.kotlin.task.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.task.store.TaskState
import drataren.workmates.kotlin.task.store.TaskStore

class UpdateAnswerIndexAction(private val surveyKey: String,
                              private val fieldIndex: Int) : ActionBase<TaskState>() {
    override fun getStore(): StoreBase<TaskState> {
        return StoreFactory.getStore(TaskStore::class.java)
    }

    override fun applyChanged(state: TaskState?): TaskState? {
        return state?.updateLatestAnswer(surveyKey, fieldIndex)
    }
}
