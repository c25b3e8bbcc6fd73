/*
 * Stores one answer for the field named fieldName in the survey under surveyKey. It applies this
 * to the TaskStore state through TaskState.updateAnswer, and a null state stays null.
 */
package drataren.workmates.kotlin.task.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.store.TaskState
import drataren.workmates.kotlin.task.store.TaskStore

class UpdateAnswerAction(private val surveyKey: String,
                         private val fieldName: String,
                         private val answer: SurveyAnswerModel) : ActionBase<TaskState>() {
    override fun getStore(): StoreBase<TaskState> {
        return StoreFactory.getStore(TaskStore::class.java)
    }

    override fun applyChanged(state: TaskState?): TaskState? {
        return state?.updateAnswer(surveyKey, fieldName, answer)
    }
}
