/*
 * Error callback for post requests that hides the progress view and reports failure through a
 * two-argument action, whose first slot is the result and second the error model.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostActionError
 *
 *
 * Description: Unit to return the deserialized error when request fail
 *
 */
internal class ExecutePostActionError constructor(private val action: IAction2<String?, ErrorModel?>) :
    (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        UIHelper.hideProgress()
        // A PermissionException gives (null, model), with the model read from the exception's
        // data; other throwables show the generic snack bar and never call the action.
        if (t is PermissionException) {
            action.call(
                null,
                JsonHelper.deSerialize<ErrorModel>(ErrorModel::class.java, t.data)
            )
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
