/*
 * Formats the employee_advocacy_holder string resource with the argument. A null argument becomes
 * an empty string, and any non-String argument throws ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R

class EmployeeAdvocacyTextFunction(private val context: Context) : IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return String.format(context.getString(R.string.employee_advocacy_holder), (params as String?) ?: "")
    }
}
