/*
 * Marks the survey under surveyKey as completed in the TaskStore state by delegating to
 * TaskState.updateCompleteSurvey, and a null state stays null.
 */
package drataren.workmates.kotlin.task.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.task.store.TaskState
import drataren.workmates.kotlin.task.store.TaskStore

class CompleteSurveyAction(private val surveyKey: String) : ActionBase<TaskState>() {
    override fun getStore(): StoreBase<TaskState> {
        return StoreFactory.getStore(TaskStore::class.java)
    }

    override fun applyChanged(state: TaskState?): TaskState? {
        return state?.updateCompleteSurvey(surveyKey)
    }
}
