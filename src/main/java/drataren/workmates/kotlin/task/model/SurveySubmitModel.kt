/*
 * Bundles survey answers keyed by field name with optional task, custom-object and tenant
 * identifiers, each defaulting to null.
 */
package drataren.workmates.kotlin.task.model

import java.io.Serializable
import java.util.HashMap

class SurveySubmitModel(
    val data : HashMap<String, Any?>,
    val taskId : String?=null,
    val customObjectId : String?=null,
    val tenantCode : String?=null
) : Serializable
