package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1

/**
 * ExecuteActionTypeNoProgress
 *
 *
 * Description: Unit to return original result to caller without hiding progress view
 *
 */
internal class ExecuteActionTypeNoProgress constructor(private val action: IAction1<Any>?) : (Any) -> Unit {
    override fun invoke(result: Any) {
        // The progress view is left as is; a null action drops the result.
        action?.call(result)
    }
}
