/*
 * Wraps an Employee with display state such as online status, kudos count and organization names.
 * Equality and hash come only from the wrapped employee, so two models that differ only in these
 * display fields still compare equal.
 */
package drataren.workmates.kotlin.employee.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.home.model.KudosLeaderType

class EmployeeUIModel(val employee: Employee): IChanged{
    var isOnline = false
    var leaderType = KudosLeaderType.BRONZE
    var kudosCount = 0

    var isBelong = true
    var locationName : String? = null
    var departmentName : String? = null
    var headerLetter : String? = null
    var memberType : MemberType? = null
    var divisionName : String? = null
    var positionName : String? = null
    var canAnnounce : Boolean? = null

    /**
     * Copied once at construction, so later changes to employee.lastChanged do not show here.
     */
    override var lastChanged = employee.lastChanged
    override fun hashCode(): Int = employee.hashCode()
    /**
     * A null or any other type casts to null, and since employee is non-null the comparison then
     * gives false.
     */
    override fun equals(other: Any?): Boolean = employee == (other as? EmployeeUIModel)?.employee
}
