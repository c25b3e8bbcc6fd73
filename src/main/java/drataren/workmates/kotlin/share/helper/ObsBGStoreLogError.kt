package drataren.workmates.kotlin.share.helper

import drataren.android.framework.helper.LogHelper

/**
 * ObsBGStoreLogError
 * <p>
 * Description: Unit to support log error with no action return
 */
internal object ObsBGStoreLogError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Errors are only logged; no callback or message follows.
        LogHelper.error(error)
    }
}
