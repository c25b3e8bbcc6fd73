package drataren.workmates.kotlin.employee.store

import drataren.android.framework.function.IFunction1

/**
 * Identity mapper that returns the argument unchanged. Null stays null, and a non-String argument
 * throws.
 */
internal class EmployeeTextFunction : IFunction1{
    override fun call(params: Any?): String? {
        return params as String?
    }
}
