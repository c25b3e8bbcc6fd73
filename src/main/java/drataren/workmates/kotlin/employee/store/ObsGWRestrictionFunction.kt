/*
 * Looks up the restriction stored in the state's ghostWriterInfo map under the constructor's
 * employee id. A new default GhostWriterRestriction is returned when that map holds no entry for
 * the id.
 */
package drataren.workmates.kotlin.employee.store

import drataren.workmates.kotlin.employee.model.GhostWriterRestriction

internal class ObsGWRestrictionFunction(private val employeeId: String?) :
    Function1<EmployeeState, GhostWriterRestriction> {
    override fun invoke(it: EmployeeState): GhostWriterRestriction {
        return it.ghostWriterInfo[employeeId] ?: GhostWriterRestriction()
    }
}
