/*
 * An action that first logs out through AuthenticationStore.processLogOut and then writes the
 * model's URL into the shared AppLinkActivity.appLinkUrl field.
 */
package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction0
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.auth.model.AppLinkModel
import drataren.workmates.kotlin.share.activity.AppLinkActivity

internal class ProcessLinkModelLogOutAction(private val model: AppLinkModel) : IAction0 {
    override fun call() {
        AuthenticationStore.processLogOut()
        AppLinkActivity.appLinkUrl = model.url
    }
}
