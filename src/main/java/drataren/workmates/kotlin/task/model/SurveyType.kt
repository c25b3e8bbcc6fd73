/*
 * Names the two kinds of survey: NPS and questionnaire.
 */
package drataren.workmates.kotlin.task.model

enum class SurveyType {
    NPSSurvey,
    QuestionnaireSurvey
}
