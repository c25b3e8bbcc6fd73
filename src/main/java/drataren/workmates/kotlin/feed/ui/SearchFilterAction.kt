/*
 * Copies a fixed search string into the given filter; a null filter is left alone.
 */
package drataren.workmates.kotlin.feed.ui

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.employee.model.EmployeeFilter

internal class SearchFilterAction(private val search: String?) : IAction1<EmployeeFilter?> {
    override fun call(t: EmployeeFilter?) {
        t?.search = search
    }
}
