/*
 * Yields SEQUENCE when both actions' runtime class names are in the list, else NONE; the class is
 * open, so subclasses may override the check.
 */
package drataren.android.framework.database.rule

import java.util.ArrayList

import drataren.android.framework.database.action.ActionBase

open class SequenceRule(classes: ArrayList<String>) : RuleBase(classes) {
    override fun execute(execute: ActionBase<*>, dispatch: ActionBase<*>): RuleType {
        val executeId = execute.javaClass.name
        val dispatchId = dispatch.javaClass.name
        return if (this.classes.contains(executeId) && this.classes.contains(dispatchId))
            RuleType.SEQUENCE else RuleType.NONE
    }
}
