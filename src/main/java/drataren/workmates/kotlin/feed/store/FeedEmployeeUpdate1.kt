/*
 * Holds the employee, feed and organization states so that FeedHelper.addPendingItem can refresh a
 * FeedUIModel's employee data through a one-argument callback; FeedListBuilder passes it for the
 * main feed's pending items.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState

class FeedEmployeeUpdate1(
    private val employeeState: EmployeeState,
    private val feedState: FeedState,
    private val organizationState: OrganizationState
) : IFunction1<FeedUIModel?, Boolean?> {
    override fun call(t: FeedUIModel?): Boolean? {
        // A null model gives null; otherwise the Boolean from updateEmployee is returned.
        return t?.updateEmployee(employeeState.employeeMap, feedState, organizationState)
    }
}
