package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.android.framework.network.receiver.HttpResult

/**
 * ExecuteBGActionSuccess
 *
 *
 * Description: Unit to parse api success result as boolean (remove quote before parse)
 *
 */
internal class ExecuteBGActionSuccess constructor(private val action: IAction1<Boolean>?) :
    (HttpResult<String>) -> Unit {
    override fun invoke(result: HttpResult<String>) {
        // The body arrives quoted, e.g. "true", so quotes are trimmed; null data parses an empty
        // string with default false.
        action?.call(StringHelper.parseBoolean(result.data?.trim('"') ?: "", false))
    }
}
