/*
 * Computes, from a combined snapshot of employee, organization, presence, filter and channel
 * state, the employees to list for a channel, together with whether members may be added to it.
 * Each call builds a new EmployeeRestriction from the constructor's excluded ids and the search's
 * member map, then lets EmployeeHelper.searchEmployees fill a fresh list.
 */
package drataren.workmates.kotlin.employee.store

import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.feed.model.EmployeeRestriction
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.model.DetectChangedModel5
import drataren.workmates.kotlin.share.store.PresenceState

internal class ObsChannelEmployeesFunction(private val excludeIds: ArrayList<String>?):
    Function1<DetectChangedModel5<EmployeeState, OrganizationState, PresenceState, EmployeeFilter, ChannelUIModel>,
        Pair<Boolean, Collection<EmployeeUIModel>>> {
    override fun invoke(it: DetectChangedModel5<EmployeeState, OrganizationState, PresenceState, EmployeeFilter, ChannelUIModel>): Pair<Boolean, Collection<EmployeeUIModel>> {
        val restrict = EmployeeRestriction()
        val list = ArrayList<EmployeeUIModel>()
        val employeeSearch = it.m1.getEmployeeSearch(it.m4.code)
        // When excludeIds is null, excludeIdMap keeps whatever default a new EmployeeRestriction
        // has.
        if (excludeIds != null)
            restrict.excludeIdMap = CollectionHelper.toMap(excludeIds)
        // The member map is attached only when the filter's filterChannel flag is on; otherwise it
        // is set to null.
        restrict.memberMap = if (it.m4.filterChannel) employeeSearch.memberMap else null
        EmployeeHelper.searchEmployees(employeeSearch, it.m1, it.m2, it.m3, it.m4, list, null, restrict)
        // The Boolean depends only on the channel in m5, not on the search result.
        return Pair(ChannelHelper.allowAddMember(it.m5.channel), list)
    }
}
