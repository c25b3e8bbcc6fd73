/*
 * Binds FeedUIModel.updateEmployee to fixed employee, feed and organization state, so it can be
 * called as a one-argument function.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState

class ChannelFeedUIUpdater(private val employees: EmployeeState, private val feed: FeedState, private val org: OrganizationState):
    IFunction1<Any?, Any?> {

    override fun call(t: Any?): Any? {
        // Returns the update result, or null for a null argument. A non-FeedUIModel argument
        // throws ClassCastException.
        return (t as FeedUIModel?)?.updateEmployee(employees.employeeMap, feed, org)
    }
}
