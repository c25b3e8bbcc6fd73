/*
 * Formats the no_mandatory_task_desc_holder resource with the argument through
 * LocalizeHelper.strFormat instead of String.format. A null argument becomes an empty string, and
 * a non-String argument throws ClassCastException.
 */
package drataren.workmates.kotlin.employee.store

import android.content.Context
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.LocalizeHelper

class MandatoryTaskDescTextFunction(private val context: Context): IFunction1<Any?, String> {
    override fun call(params: Any?): String {
        return LocalizeHelper.strFormat(context.getString(R.string.no_mandatory_task_desc_holder), (params as String?) ?: "")
    }
}
