/*
 * A span click that ignores the view and passes the stored group string to hashTag.
 */
package drataren.workmates.kotlin.feed.store

import android.view.View
import drataren.android.framework.function.IAction1

class ContentSpanClick(private val hashTag: IAction1<in String>, private val group: String) : IAction1<View?> {
    override fun call(t: View?) = hashTag.call(group)
}
