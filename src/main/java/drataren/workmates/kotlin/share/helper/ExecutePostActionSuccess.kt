/*
 * Success callback for post requests that hides the progress view and calls the two-argument
 * action with either the raw response text or an error model, never both.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostActionSuccess
 *
 *
 * Description: Unit to return the raw result, or the deserialized error when request is not successful
 *
 */
internal class ExecutePostActionSuccess constructor(private val action: IAction2<String?, ErrorModel?>) :
    (HttpResult<String>) -> Unit {
    override fun invoke(result: HttpResult<String>) {
        UIHelper.hideProgress()
        // A successful result gives (data, null); a failed one has its body read as an ErrorModel
        // and gives (null, model).
        if (result.isSuccess) {
            action.call(result.data, null)
        } else {
            action.call(
                null,
                JsonHelper.deSerialize<ErrorModel>(ErrorModel::class.java, result.data)
            )
        }
    }
}
