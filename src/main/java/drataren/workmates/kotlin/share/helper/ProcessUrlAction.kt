/*
 * An action that ignores its argument and hands the shared URL to ShareHelper.processLink.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import kotlin.jvm.internal.Ref

import drataren.android.framework.function.IAction1

internal class ProcessUrlAction(
    private val context: Context,
    private val tmpUrl: Ref.ObjectRef<String>,
    private val host: String,
    private val inApp: Boolean
) : IAction1<Any?> {

    override fun call(t: Any?) {
        // tmpUrl.element is read when the action runs, so later writes to the shared Ref are
        // picked up.
        ShareHelper.processLink(context, tmpUrl.element, host, inApp)
    }
}
