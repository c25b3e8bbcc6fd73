/*
 * Handles the HTTP result of sending a pending comment.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.R
import drataren.workmates.kotlin.feed.action.RemoveCommentAction
import drataren.workmates.shared.ui.SnackBarMessage

class PendingCommentResultCallback(
    private val channelId: String?,
    private val commentId: String,
    private val context: Context,
    private val action: IAction0?
) : IAction1<Any?> {

    override fun call(t: Any?) {
        // The three steps run independently. A success removes the local comment, a not-found
        // result shows a deletion warning, and the optional action always runs last, even for a
        // null or failed result. An argument that is not an HttpResult throws.
        if ((t as HttpResult<*>?)?.isSuccess == true) RemoveCommentAction(channelId, commentId, null).start()
        if (t?.isNotFound == true) SnackBarMessage.showWarning(context.getString(R.string.Oops_This_comment_has_been_deleted))
        action?.call()
    }
}
