/*
 * Error callback that hides the progress view, then shows a snack bar with a mapped message for a
 * PermissionException or the generic error for any other throwable.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostContextError
 *
 *
 * Description: Unit to show the mapped error message when request fail
 *
 */
internal class ExecutePostContextError(private val context: Context?) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        UIHelper.hideProgress()
        // The error code and message may each be null through the safe calls, and are passed with
        // the possibly null context to ShareHelper.getError.
        if (t is PermissionException) {
            SnackBarMessage.showError(
                ShareHelper.getError(
                    context,
                    t.error?.error,
                    t.error?.errorMessage
                )
            )
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
