/*
 * Turns a combined employee, organization, presence and filter snapshot into the list of employees
 * that EmployeeHelper.searchEmployees finds for the filter's code. It is a stateless object, so a
 * single instance serves every caller, and each call fills a new list.
 */
package drataren.workmates.kotlin.employee.store

import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.org.store.OrganizationState
import drataren.workmates.kotlin.share.model.DetectStateChanged4
import drataren.workmates.kotlin.share.store.PresenceState

internal object ObsEmployeesFunction : Function1<DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>, Collection<EmployeeUIModel>> {
    override fun invoke(it: DetectStateChanged4<EmployeeState, OrganizationState, PresenceState, EmployeeFilter>): Collection<EmployeeUIModel> {
        val list = ArrayList<EmployeeUIModel>()
        // With no active filter, the directory ids become the map that limits the search. An
        // active filter passes null instead.
        val map = if (it.m4.hasFilter()) null else CollectionHelper.toMap(it.m1.segmentation.directory)
        EmployeeHelper.searchEmployees(it.m1.getEmployeeSearch(it.m4.code), it.m1, it.m2, it.m3, it.m4, list, map)
        return list
    }
}
