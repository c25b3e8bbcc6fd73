/*
 * Groups the selectable location, division, position and department options as SelectFilterModel
 * collections, one for each list criterion of EmployeeFilter.
 */
package drataren.workmates.kotlin.employee.model

import drataren.workmates.shared.model.SelectFilterModel

class EmployeeFilterUIModel(val locations: Collection<SelectFilterModel>,
                            val divisions: Collection<SelectFilterModel>,
                            val positions: Collection<SelectFilterModel>,
                            val departments: Collection<SelectFilterModel>)
