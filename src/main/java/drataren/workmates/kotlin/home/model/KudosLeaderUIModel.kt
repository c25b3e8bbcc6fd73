/*
 * Carries two nullable employee lists for display, one for the month and one for all time.
 */
package drataren.workmates.kotlin.home.model

import drataren.workmates.kotlin.employee.model.EmployeeUIModel

class KudosLeaderUIModel {
    var month: List<EmployeeUIModel>? = null
    var allTime: List<EmployeeUIModel>? = null
}
