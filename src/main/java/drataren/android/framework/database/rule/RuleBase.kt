/*
 * Base for rules that judge an executing and a dispatched action against a class-name list.
 */
package drataren.android.framework.database.rule

import java.util.ArrayList

import drataren.android.framework.database.action.ActionBase

abstract class RuleBase(val classes: ArrayList<String>) {
    abstract fun execute(execute: ActionBase<*>, dispatch: ActionBase<*>): RuleType
}
