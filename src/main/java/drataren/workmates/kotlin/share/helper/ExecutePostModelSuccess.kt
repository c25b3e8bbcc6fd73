/*
 * Success callback that hides the progress view and deserializes the response body, into the given
 * type as the first action argument on success, or into ErrorModel as the second on failure.
 */
package drataren.workmates.kotlin.share.helper

import java.lang.reflect.Type

import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecutePostModelSuccess
 *
 *
 * Description: Unit to return deserialized model
 *
 */
internal class ExecutePostModelSuccess constructor(
    private val action: IAction2<Any?, Any?>,
    private val type: Type
) : (HttpResult<*>) -> Unit {
    override fun invoke(result: HttpResult<*>) {
        UIHelper.hideProgress()
        if (result.isSuccess) {
            // The body is cast to String, so a null or non-String body makes the cast throw before
            // the action runs.
            action.call(JsonHelper.deSerialize<Any>(type, result.data as String), null)
        } else {
            action.call(null, JsonHelper.deSerialize<Any>(ErrorModel::class.java, result.data as String))
        }
    }
}
