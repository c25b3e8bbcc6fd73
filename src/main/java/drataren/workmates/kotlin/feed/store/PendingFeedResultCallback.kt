/*
 * Handles the HTTP result of sending a pending post.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.kotlin.feed.action.RemoveFeedAction
import drataren.workmates.shared.ui.SnackBarMessage

class PendingFeedResultCallback(
    private val channelId: String?,
    private val feedId: String,
    private val context: Context,
    private val action: IAction0?
) : IAction1<Any?> {

    override fun call(t: Any?) {
        // The three steps run independently. A success removes the local post, a not-found result
        // warns that the post was deleted, and the optional action always runs last, including for
        // a null or failed result. An argument that is not an HttpResult throws.
        if ((t as HttpResult<*>?)?.isSuccess == true) RemoveFeedAction(channelId, feedId, null).start()
        if (t?.isNotFound == true) SnackBarMessage.showWarning(context.getString(R.string.Oops_This_post_has_been_deleted))
        action?.call()
    }
}
