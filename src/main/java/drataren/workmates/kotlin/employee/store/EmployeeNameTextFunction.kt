/*
 * Fills the Employee_Name_holder string resource with the argument through String.format. A null
 * argument is substituted as an empty string, and a non-String one throws ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R

class EmployeeNameTextFunction(private val context: Context) : IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return String.format(context.getString(R.string.Employee_Name_holder), (params as String?) ?: "")
    }
}
