/*
 * EntityBase typed with String, adding an update flag that defaults to false and a nullable id
 * list.
 */
package drataren.workmates.kotlin.employee.model

import drataren.android.framework.database.store.EntityBase

class EmployeeSkill : EntityBase<String>() {
    var canUpdate = false
    var skillIds: ArrayList<String>? = null
}
