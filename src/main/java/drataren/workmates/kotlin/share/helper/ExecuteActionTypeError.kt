/*
 * Error callback that hides the progress view, then passes a PermissionException to the optional
 * error action; any other throwable, or a missing action, shows the generic error snack bar
 * instead.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecuteActionTypeError
 *
 *
 * Description: Unit to return original exception to caller
 *
 */
internal class ExecuteActionTypeError constructor(private val error: IAction1<PermissionException>?) :
    (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        UIHelper.hideProgress()
        if (error != null && t is PermissionException) {
            error.call(t)
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
