/*
 * Adapts an IAction1 to a Kotlin function type, so each non-null value is forwarded to its call.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1

private class ObsStoreAction(private val action: IAction1<Any?>) : (Any) -> Unit {
    override fun invoke(value: Any) {
        action.call(value)
    }
}
