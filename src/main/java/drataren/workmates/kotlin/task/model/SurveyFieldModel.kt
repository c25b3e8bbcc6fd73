/*
 * Serializable survey field definition; fields nests child fields, optionItems lists options, and
 * numeric bounds default to 0.
 */
package drataren.workmates.kotlin.task.model

import java.io.Serializable

class SurveyFieldModel : Serializable {
  var id: String? = null
  var fieldName: String? = null
  var fieldLabel: String? = null
  var fieldValue: Any? = null
  var fieldType: FieldType? = null
  var isRequired: Boolean = false
  var minValueText: String? = null
  var maxValueText: String? = null
  var minValue: Int = 0
  var maxValue: Int = 0
  var fields: List<SurveyFieldModel>? = null
  var optionItems: List<SurveyOptionModel>? = null
}
