/*
 * A click action that opens FeedDetailActivity for postId within groupId, with both flags false. A
 * null postId makes the click do nothing, but a null groupId is passed through.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity

class FeedTextClick(private val postId: String?, private val context: Context,
                    private val groupId: String?) : IAction1<Any> {
    override fun call(t: Any) {
        if (postId != null) FeedDetailActivity.startActivity(context, groupId, postId, false, false)
    }
}
