/*
 * Success callback that deserializes the response body into the result type on success or into the
 * error type otherwise, passing it as the first or second action argument with the other null.
 */
package drataren.workmates.kotlin.share.helper

import java.lang.reflect.Type

import drataren.android.framework.function.IAction2
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.network.receiver.HttpResult

/**
 * ExecutePostSuccess
 *
 *
 * Description: Unit to return deserialized results to caller
 *
 */
internal class ExecutePostSuccess constructor(
    private val action: IAction2<Any?, Any?>,
    private val resultType: Type,
    private val errorType: Type
) : (HttpResult<*>) -> Unit {
    /**
     * No progress view is hidden here, and the body is cast to String in both branches.
     */
    override fun invoke(result: HttpResult<*>) {
        if (result.isSuccess) {
            action.call(JsonHelper.deSerialize<Any>(resultType, result.data as String), null)
        } else {
            action.call(null, JsonHelper.deSerialize<Any>(errorType, result.data as String))
        }
    }
}
