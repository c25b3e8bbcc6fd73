/*
 * A click action for a URL span: it ignores the clicked View and passes the captured URL to
 * ShareHelper.processURL.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import android.view.View

import drataren.android.framework.function.IAction1

class UrlSpanAction(private val context: Context, private val url: String) : IAction1<View?> {
    override fun call(t: View?) {
        ShareHelper.processURL(context, url)
    }
}
