/*
 * Serializable survey metadata: type, name, description, delivery type and status flags, with
 * every flag false and other values null by default.
 */
package drataren.workmates.kotlin.task.model

import java.io.Serializable

class SurveyModel : Serializable {
  var surveyType: SurveyType? = null
  var name: String? = null
  var description: String? = null
  var isCompletedByCurrentEmployee: Boolean = false
  var customObjectId: String? = null
  var deliveryType: DeliveryType? = null
  var hasUnsupportedQuestion: Boolean = false
  var isAnonymousSurvey: Boolean = false
  var canSubmitSurvey: Boolean = false
  var isExpired: Boolean = false
}
