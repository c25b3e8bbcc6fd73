package drataren.workmates.kotlin.employee.model

/**
 * One employee list of the signed-in user, e.g. "favorites".
 */
class EmployeeListItem {
    var id: Long? = null
    var name: String? = null
}
