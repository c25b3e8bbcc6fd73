package drataren.workmates.kotlin.share.helper

import drataren.android.framework.helper.LogHelper

/**
 * ExecuteActionTypeLogError
 *
 *
 * Description: Unit to log original exception caught from error
 *
 */
internal object ExecuteActionTypeLogError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Only logs; no progress is hidden and no message shown.
        LogHelper.error(error)
    }
}
