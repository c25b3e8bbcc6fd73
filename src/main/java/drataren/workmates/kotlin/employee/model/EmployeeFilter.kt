/*
 * Holds the criteria for filtering an employee list: free-text search, four id lists, a channel
 * and a member type. hasFilter tells whether any criterion is active. cloneFilter returns a copy
 * stamped with a new lastChanged time.
 */
package drataren.workmates.kotlin.employee.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.group.model.constants.MemberType

class EmployeeFilter(var search: String? = null,
                     var locations: List<String>? = null,
                     var divisions: List<String>? = null,
                     var positions: List<String>? = null,
                     var departments: List<String>? = null) : Cloneable, IChanged {
    var channelId: String? = null
    var code: Long = 0
    var filterChannel: Boolean = false
    var memberType: MemberType? = null
    override var lastChanged: Long = System.currentTimeMillis()

    public override fun clone(): Any = super.clone()

    fun hasFilter(): Boolean {
        // A blank search and empty lists count as no filter, but any non-null channelId does
        // count. For example, search "" with locations [] gives false. code is never checked.
        return (channelId != null) || filterChannel || (memberType != null) || (search?.length ?: 0) > 0 ||
                (locations?.isNotEmpty() ?: false) ||
                (divisions?.isNotEmpty() ?: false) ||
                (positions?.isNotEmpty() ?: false) ||
                (departments?.isNotEmpty() ?: false)
    }

    fun cloneFilter(): EmployeeFilter {
        // Object.clone copies fields shallowly, so the copy shares the original's lists.
        val employeeFilter = clone() as? EmployeeFilter ?: EmployeeFilter()

        employeeFilter.lastChanged = System.currentTimeMillis()
        return employeeFilter
    }
}
