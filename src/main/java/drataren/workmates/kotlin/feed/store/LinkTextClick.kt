/*
 * A link click that ignores the view and passes the stored link and context to
 * ShareHelper.processURL.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.view.View
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class LinkTextClick(private val context: Context, private val link: String) : IAction1<View?> {
    override fun call(t: View?) {
        ShareHelper.processURL(context, link)
    }
}
