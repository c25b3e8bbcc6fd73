/*
 * Serializable selection state with single-select and selected flags, an optional segment and
 * employee id, and point counts that start at zero.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class SelectExtraModel: Serializable {
    var isSingleSelect = false
    var segmentType : SegmentationType? = null
    var isSelected: Boolean = false
    var employeeId : String? = null
    var points = 0
    var maxPoints = 0
}
