/*
 * A deferred action that opens the captured URL with ShareHelper.openInChrome, using the captured
 * Context, when called.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.android.framework.function.IAction0

internal class ProcessLinkAction(private val context: Context, private val tmpUrl: String) :
    IAction0 {
    override fun call() {
        ShareHelper.openInChrome(context, tmpUrl)
    }
}
