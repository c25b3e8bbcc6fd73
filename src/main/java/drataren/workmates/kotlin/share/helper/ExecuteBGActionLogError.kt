package drataren.workmates.kotlin.share.helper

import drataren.android.framework.helper.LogHelper

/**
 * ExecuteBGActionLogError
 *
 *
 * Description: Unit to log original exception
 *
 */
internal object ExecuteBGActionLogError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Background failures are only logged; nothing is shown to the user.
        LogHelper.error(error)
    }
}
