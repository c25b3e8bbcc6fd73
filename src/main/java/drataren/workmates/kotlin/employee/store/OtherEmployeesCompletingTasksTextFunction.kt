/*
 * Formats the There_are_other_employees_completing_tasks_related_to_you_holder string resource
 * with the argument. A null argument becomes an empty string, and a non-String argument throws
 * ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R

class OtherEmployeesCompletingTasksTextFunction(private val context: Context): IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return String.format(context.getString(R.string.There_are_other_employees_completing_tasks_related_to_you_holder), (params as String?) ?: "")
    }
}
