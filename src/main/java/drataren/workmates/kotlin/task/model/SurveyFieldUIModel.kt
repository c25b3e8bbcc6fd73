/*
 * One adapter row: a field plus its position, answer and section; the adapter hides rows whose
 * sectionId is collapsed.
 */
package drataren.workmates.kotlin.task.model

class SurveyFieldUIModel(var surveyKey: String = "",
                         val field: SurveyFieldModel,
                         val index: Int,
                         var fieldIndex: Int = 0,
                         var answer: SurveyAnswerModel? = null,
                         var isInSection: Boolean = false,
                         var sectionId: String? = null)
