/*
 * Error callback that hides the progress view, then shows a snack bar: the error message for a
 * PermissionException, otherwise the generic error.
 */
package drataren.workmates.kotlin.share.helper

import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

internal object ExecuteActionErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        UIHelper.hideProgress()
        if (e is PermissionException) {
            SnackBarMessage.showError(e.error?.errorMessage)
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
