/*
 * Error callback that hides the progress view and, for a PermissionException, calls the action
 * with a null result and the exception's data deserialized into the error type the caller gave.
 */
package drataren.workmates.kotlin.share.helper

import java.lang.reflect.Type

import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostError
 *
 *
 * Description: Unit to deserialize error to display on custom controls when request fail
 *
 */
internal class ExecutePostError constructor(private val action: IAction2<Any?, Any?>, private val errorType: Type) :
    (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        UIHelper.hideProgress()
        if (t is PermissionException) {
            action.call(null, JsonHelper.deSerialize<Any>(errorType, t.data))
        } else {
            SnackBarMessage.showGenericError()
        }
    }
}
