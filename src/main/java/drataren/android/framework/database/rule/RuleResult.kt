/*
 * Groups a cancel flag with a list of Long sequences and a list of executing actions.
 */
package drataren.android.framework.database.rule

import java.util.ArrayList

import drataren.android.framework.database.action.ExecutingAction

class RuleResult(val isCancel: Boolean, val sequences: ArrayList<Long>,
                 val cancels: ArrayList<ExecutingAction>)
