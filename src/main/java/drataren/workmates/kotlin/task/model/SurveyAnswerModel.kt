/*
 * Holds one answer in a typed slot for each field kind.
 */
package drataren.workmates.kotlin.task.model

import java.io.Serializable
import drataren.android.framework.data.ImmutableList

class SurveyAnswerModel(val values: ImmutableList<String>? = null, val value: String? = null, val toggle: Boolean? = null, val star: Int? = null,
                        val scale: Int? = null, val emoji: Int? = null, val text: String? = null) : Serializable {

  /**
   * The first non-null slot in declared order wins: star 4 plus text gives 4.
   */
  val answer: Any?
    get() = values ?: value ?: toggle ?: star ?: scale ?: emoji ?: text
}
