/*
 * Result callback that hides the progress view and then hands the raw HTTP result to the optional
 * action; with no action, it only hides the progress view.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1
import drataren.android.framework.network.receiver.HttpResult
import drataren.workmates.shared.utilities.UIHelper

internal class ExecuteActionResultHandler(private val action: IAction1<HttpResult<String>>?) :
    (HttpResult<String>) -> Unit {
    override fun invoke(result: HttpResult<String>) {
        UIHelper.hideProgress()
        action?.call(result)
    }
}
