/*
 * Keeps surveys keyed by string and applies edits to them. Every edit that finds its survey
 * returns cloneState(), so the store receives a new state object. Answers live in each survey's
 * answerMap, and updateSurvey carries existing answers over when a survey is replaced.
 */
package drataren.workmates.kotlin.task.store

import drataren.android.framework.data.ImmutableMap
import drataren.android.framework.database.store.JsonState
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyDetailModel

class TaskState : JsonState<TaskState>() {
    var surveyMap: ImmutableMap<String, SurveyDetailModel> = ImmutableMap()

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Removes a finished survey so that its answers are no longer held in state.
     */
    fun updateCompleteSurvey(surveyKey : String) : TaskState {
        surveyMap = surveyMap.delete(surveyKey)
        return cloneState()
    }

    fun updateAnswer(surveyKey: String, fieldName: String, answer: SurveyAnswerModel): TaskState {
        // If the survey key is unknown, the current instance is returned unchanged instead of a
        // clone.
        val survey = surveyMap[surveyKey] ?: return this
        // A null answer deletes the field's entry instead of storing an empty answer.
        if (answer.answer == null)
            survey.answerMap = survey.answerMap.delete(fieldName)
        else
            survey.answerMap = survey.answerMap.add(fieldName, answer)
        return cloneState()
    }

    fun updateLatestAnswer(surveyKey: String, fieldIndex : Int): TaskState {
        val survey = surveyMap[surveyKey] ?: return this
        // Records the index of the field that was answered most recently, for the same survey.
        survey.answerIndex = fieldIndex
        return cloneState()
    }

    fun updateSurvey(surveyKey: String, model: SurveyDetailModel): TaskState {
        val oldSurvey = surveyMap[surveyKey]
        // Copies the old answers onto the incoming model, so reloading survey details does not
        // discard answers already given.
        model.answerMap = oldSurvey?.answerMap ?: ImmutableMap()
        surveyMap = surveyMap.add(surveyKey, model)
        return cloneState()
    }
}
