/*
 * A serializable skill with a nullable id and name, both set directly.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class SkillItem : Serializable {
    var id: String? = null
    var name: String? = null
}
