/*
 * Delivery channel values for a survey, held in SurveyModel.deliveryType.
 */
package drataren.workmates.kotlin.task.model

enum class DeliveryType {
  Inbox, Tasks, Email, Url
}
