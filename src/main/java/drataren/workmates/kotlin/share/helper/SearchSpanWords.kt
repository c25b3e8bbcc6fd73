/*
 * A singleton Kotlin function that turns each word into StringHelper.escapeString's result.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.helper.StringHelper

private object SearchSpanWords : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return StringHelper.escapeString(it)
    }
}
