package drataren.workmates.kotlin.task.model

import java.io.Serializable

/**
 * One choice of a selection field: the value saved as the answer and the text shown for it.
 */
class SurveyOptionModel : Serializable {
  var value: String? = null
  var displayText: String? = null
  var isSelected: Boolean = false
  var isEnabled: Boolean = true
}
