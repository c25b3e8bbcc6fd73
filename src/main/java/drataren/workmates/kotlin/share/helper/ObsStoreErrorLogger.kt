/*
 * A singleton error callback, usable as a Kotlin function, that hands each Throwable to
 * LogHelper.error.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.helper.LogHelper

private object ObsStoreErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogHelper.error(e)
    }
}
