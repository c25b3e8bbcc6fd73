/*
 * Mapping function that converts employee UI models into people UI models through PeopleHelper.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.models.PeopleUIModel

internal object PeopleSource : (List<EmployeeUIModel>) -> List<PeopleUIModel> {
    override fun invoke(it: List<EmployeeUIModel>) = PeopleHelper.employeeToPeople(it)
}
