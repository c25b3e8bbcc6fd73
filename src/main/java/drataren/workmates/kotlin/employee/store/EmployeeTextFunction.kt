package drataren.workmates.kotlin.employee.store

import drataren.android.framework.function.IFunction1

/**
 * Identity mapper that returns the argument unchanged. A null or non-String argument throws.
 */
internal class EmployeeTextFunction : IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return params as String
    }
}
