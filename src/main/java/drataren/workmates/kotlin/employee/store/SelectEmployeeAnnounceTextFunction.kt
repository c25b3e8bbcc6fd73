/*
 * Formats the Selected_employee_cannot_be_announced_as_new_hire_holder string resource with the
 * argument. A null argument is substituted as an empty string, and a non-String one throws
 * ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R

class SelectEmployeeAnnounceTextFunction (private val context: Context): IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return String.format(context.getString(R.string.Selected_employee_cannot_be_announced_as_new_hire_holder), (params as String?) ?: "")
    }
}
