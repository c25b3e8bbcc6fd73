/*
 * Formats the Terminated_successfully_holder string resource with the argument. A null argument is
 * filled in as an empty string, and a non-String argument throws ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R

class TerminateSuccessFullyTextFunction(private val context: Context): IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return String.format(context.getString(R.string.Terminated_successfully_holder), (params as String?) ?: "")
    }
}
