/*
 * Serializable selection options: a single-select flag, false by default, plus a list of
 * preselected ids.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

/**
 * selectedIds may be null.
 */
class OrganizationParam : Serializable {
    var isSingleSelect = false
    var selectedIds: ArrayList<String>? = null
}
