/*
 * Holds a survey's display fields together with counts of fields, answers and required fields.
 */
package drataren.workmates.kotlin.task.model

class SurveyUIModel(
    val fieldCount : Int,
    val answerCount : Int,
    val requiredCount : Int,
    val survey : SurveyDetailModel?,
    val fields : List<SurveyFieldUIModel>
)
