/*
 * Wraps the employee, feed and organization state in an IFunction1 check that a caller can run on
 * each pending FeedUIModel.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.org.store.OrganizationState

// Check the pending feed
internal class ChannelFeedPendingCheck(
    private val e: EmployeeState,
    private val f: FeedState,
    private val o: OrganizationState
) : IFunction1<FeedUIModel, Boolean>{
    override fun call(param: FeedUIModel): Boolean {
        // Only the employee map is passed from EmployeeState, together with the whole feed and
        // organization states.
        return param.updateEmployee(e.employeeMap, f, o)
    }
}
