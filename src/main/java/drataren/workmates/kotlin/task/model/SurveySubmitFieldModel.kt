/*
 * Wraps one answer value so that Gson writes it under the key "Value".
 */
package drataren.workmates.kotlin.task.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SurveySubmitFieldModel(
     value: Any?
) : Serializable {
    @SerializedName("Value")
    val value: Any? = value
}
