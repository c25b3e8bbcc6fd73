/*
 * Maps an AppLinkModel to the result of ShareHelper.processLinkModel, and returns false when the
 * input is null.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.auth.model.AppLinkModel

class ProcessUrlFunction(private val context: Context) : IFunction1<Any?, Any?> {
    override fun call(t: Any?): Any? {
        val model = t as AppLinkModel?
        return if (model == null) false else ShareHelper.processLinkModel(context, model)
    }
}
