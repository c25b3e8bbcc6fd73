/*
 * Success callback that hides the progress view and reports the outcome through a one-argument
 * action: null means success, otherwise it gets the error model read from the response body.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context

import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.utilities.UIHelper

internal class ExecutePostCallbackSuccess(
    private val action: IAction1<ErrorModel?>,
    private val context: Context?
) : (HttpResult<String>) -> Unit {
    override fun invoke(result: HttpResult<String>) {
        UIHelper.hideProgress()
        if (result.isSuccess) {
            action.call(null)
        } else {
            // On failure the action is called first, then the snack bar shows the text
            // ShareHelper.getError maps from the model's error code and message.
            val errorModel: ErrorModel? = JsonHelper.deSerialize(
                ErrorModel::class.java, result.data
            )
            action.call(errorModel)
            SnackBarMessage.showError(
                ShareHelper.getError(
                    context,
                    errorModel?.error,
                    errorModel?.errorMessage
                )
            )
        }
    }
}
