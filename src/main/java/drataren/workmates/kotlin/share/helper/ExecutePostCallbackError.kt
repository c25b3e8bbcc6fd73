/*
 * Error callback that hides the progress view and shows a snack bar; for a PermissionException,
 * ShareHelper.getError maps the context, error code and message to the text, and any other
 * throwable shows the generic error.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostCallbackError
 *
 *
 * Description: Unit to show the mapped error when request fail
 *
 */
internal class ExecutePostCallbackError constructor(private val context: Context?) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        UIHelper.hideProgress()
        if (t is PermissionException) {
            SnackBarMessage.showError(ShareHelper.getError(context, t.error?.error, t.error?.errorMessage))
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
