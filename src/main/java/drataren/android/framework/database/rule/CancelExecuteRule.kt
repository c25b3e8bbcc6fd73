/*
 * Yields CANCEL_EXECUTE when both actions' exact runtime class names are in the list, else NONE; a
 * subclass of a listed action matches only if listed itself.
 */
package drataren.android.framework.database.rule

import java.util.ArrayList

import drataren.android.framework.database.action.ActionBase

class CancelExecuteRule(classes: ArrayList<String>) : RuleBase(classes) {
    override fun execute(execute: ActionBase<*>, dispatch: ActionBase<*>): RuleType {
        val executeId = execute.javaClass.name
        val dispatchId = dispatch.javaClass.name
        return if (this.classes.contains(executeId) && this.classes.contains(dispatchId))
            RuleType.CANCEL_EXECUTE else RuleType.NONE
    }
}
