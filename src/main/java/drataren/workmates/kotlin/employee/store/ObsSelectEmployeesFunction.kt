/*
 * Produces the selectable employees from a combined employee, organization, presence and filter
 * snapshot. The constructor's segmentation type picks which id list of the state's segmentation
 * becomes the map passed to EmployeeHelper.searchEmployees. The constructor's restriction object
 * is passed through on every call.
 */
package drataren.workmates.kotlin.employee.store

import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.SegmentationType
import drataren.workmates.kotlin.feed.model.EmployeeRestriction
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.model.DetectStateChanged4
import drataren.workmates.kotlin.share.store.PresenceState

internal class ObsSelectEmployeesFunction(private val segmentType: SegmentationType?, private val restrict: EmployeeRestriction) :
    Function1<DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>, Collection<EmployeeUIModel>> {
    override fun invoke(it: DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>): Collection<EmployeeUIModel> {
        val list = ArrayList<EmployeeUIModel>()
        // Limit the search to the chosen segmentation; an active filter overrides it
        val map = when(segmentType){
            // DIRECTORY converts segmentation.directory to a map and INBOX converts
            // segmentation.inbox. A null or any other type gives no map.
            SegmentationType.DIRECTORY -> {
                CollectionHelper.toMap(it.m1.segmentation.directory)
            }
            SegmentationType.INBOX-> {
                CollectionHelper.toMap(it.m1.segmentation.inbox)
            }
            else -> null
        }
        // For example, with INBOX chosen but hasFilter() true, null goes in place of the inbox
        // map.
        EmployeeHelper.searchEmployees(it.m1.getEmployeeSearch(it.m4.code), it.m1, it.m2, it.m3, it.m4, list, if (it.m4.hasFilter()) null else map, restrict)
        return list
    }
}
