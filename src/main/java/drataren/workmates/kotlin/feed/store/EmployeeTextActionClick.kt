/*
 * A click action that ignores its argument and sends the model's value to action. It does nothing
 * when action is null.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.model.ActionModel

class EmployeeTextActionClick(private val action: IAction1<Any>?, private val model: ActionModel): IAction1<Any> {
    override fun call(t: Any) {
        action?.call(model.value)
    }
}
