/*
 * Serializable holder of a flag that defaults to false and a mutable, initially empty SkillItem
 * list.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class SkillModel : Serializable {
    var canCreate = false
    var skills = arrayListOf<SkillItem>()

}
