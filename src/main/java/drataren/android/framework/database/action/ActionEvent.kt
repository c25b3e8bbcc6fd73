/*
 * Published on actionSubject; throwable is null when nothing failed.
 */
package drataren.android.framework.database.action

class ActionEvent(val action: ActionBase<*>, val throwable: Throwable?)
