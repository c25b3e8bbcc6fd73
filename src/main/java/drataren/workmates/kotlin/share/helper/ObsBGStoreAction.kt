package drataren.workmates.kotlin.share.helper

import drataren.android.framework.function.IAction1

/**
 * ObsBGStoreAction
 * <p>
 * Description: Unit to pass the observed value to the action
 */
internal class ObsBGStoreAction  constructor(private val action: IAction1<Any?>) : (Any) -> Unit {
    override fun invoke(result: Any) {
        // Each observed value is forwarded as is, with no progress handling.
        action.call(result)
    }
}
