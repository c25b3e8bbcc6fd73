/*
 * Success callback that forwards the result to the optional action.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1
import drataren.workmates.shared.utilities.UIHelper

/**
 * ExecuteActionTypeSuccess
 *
 *
 * Description: Unit to return original result to caller
 *
 */
internal class ExecuteActionTypeSuccess constructor(private val action: IAction1<Any>?) : (Any) -> Unit {
    override fun invoke(result: Any) {
        // The progress view is hidden only when no action is set; with an action, the result is
        // passed on and the progress view is left as it is.
        if (action != null) {
            action.call(result)
        } else {
            UIHelper.hideProgress()
        }
    }
}
