/*
 * A span click that ignores the clicked view and hands the stored url, together with the context,
 * to ShareHelper.processURL.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.view.View
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class ExternalSpanUrlClick(private val context: Context, private val url: String) : IAction1<View?> {
    override fun call(t: View?) {
        ShareHelper.processURL(context, url)
    }
}
