/*
 * Bundles a survey, its fields and its emoji map; answerMap starts empty and answerIndex stays
 * null until set.
 */
package drataren.workmates.kotlin.task.model

import java.io.Serializable
import java.util.HashMap
import drataren.android.framework.data.ImmutableMap

class SurveyDetailModel(val survey: SurveyModel? = null, val fields: List<SurveyFieldModel>? = null,
                        val emojiMap: HashMap<String, String>? = null) : Serializable {

  var answerMap: ImmutableMap<String, SurveyAnswerModel> = ImmutableMap()
  var answerIndex: Int? = null
}
