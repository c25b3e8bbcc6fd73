/*
 * Extends EmployeeDetail with a read-only skills value that starts as null.
 */
package drataren.workmates.kotlin.employee.model

import drataren.workmates.people.models.SkillModel

class ExtraEmployeeDetail : EmployeeDetail() {
    val skills: SkillModel? = null
}
