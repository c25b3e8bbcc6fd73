/*
 * A span click that ignores the clicked view and calls hashTag with the group string given at
 * construction.
 */
package drataren.workmates.kotlin.feed.store

import android.view.View
import drataren.android.framework.function.IAction1

class ExternalSpanHashTagClick(private val hashTag: IAction1<in String>, private val group: String) :
    IAction1<View?> {

    override fun call(t: View?) = hashTag.call(group)
}
