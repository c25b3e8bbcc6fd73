/*
 * Action that ignores its argument and opens its fixed URL through ShareHelper.processURL with the
 * given context.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.android.framework.function.IAction1

class UrlClickAction(private val context: Context,private val url: String):IAction1<Any?> {
    override fun call(t: Any?) {
        ShareHelper.processURL(context, url)
    }
}
