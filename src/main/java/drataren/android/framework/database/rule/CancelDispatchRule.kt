/*
 * Yields CANCEL_DISPATCH only when the runtime class names of both the executing and the
 * dispatched action are in the rule's list, otherwise NONE.
 */
package drataren.android.framework.database.rule

import java.util.ArrayList

import drataren.android.framework.database.action.ActionBase

class CancelDispatchRule(classes: ArrayList<String>) : RuleBase(classes) {
    override fun execute(execute: ActionBase<*>, dispatch: ActionBase<*>): RuleType {
        val executeId = execute.javaClass.name
        val dispatchId = dispatch.javaClass.name

        return if (this.classes.contains(executeId) && this.classes.contains(dispatchId))
            RuleType.CANCEL_DISPATCH else RuleType.NONE
    }
}
