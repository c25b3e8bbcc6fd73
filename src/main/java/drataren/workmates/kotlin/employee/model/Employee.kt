/*
 * Base employee record, keyed by a String id through EntityBase, holding name, organisation ids,
 * picture ids, role, leave and account status, and start date. EmployeeDetail extends it. The
 * three helper checks work out their flags from securityRole, leaveStatus and
 * currentTimeOffLeaveRequest rather than storing them.
 */
package drataren.workmates.kotlin.employee.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.shared.utilities.StringHelper

open class Employee : EntityBase<String>() {
    var accountStatus: AccountStatusType? = null
    var currentTimeOffLeaveRequest: String? = null
    var departmentId: String? = null
    var divisionId: String? = null
    var firstName: String? = null
    var fullName: String? = null
    var isActive: Boolean = false
    var lastName: String? = null
    var leaveStatus: LeaveStatusType? = null
    var locationId: String? = null
    var managerId: String? = null
    var mediumPictureId: String? = null
    var originalPictureId: String? = null
    var positionId: String? = null
    var securityRole: SecurityRoleType? = null
    var startDate: Date? = null

    /**
     * A null securityRole is not HrAdmin, so this returns false.
     */
    fun isHRAdmin() = securityRole == SecurityRoleType.HrAdmin
    /**
     * A null leaveStatus is not Available, so an employee with no leave status set counts as on
     * leave.
     */
    fun isOnLeave() = leaveStatus != LeaveStatusType.Available
    fun isTimeOff() = StringHelper.isEmpty(currentTimeOffLeaveRequest).not()
}
