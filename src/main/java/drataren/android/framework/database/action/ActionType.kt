/*
 * onError's choice: RETRY reschedules; ERROR or COMPLETE removes the action.
 */
package drataren.android.framework.database.action

enum class ActionType {
    RETRY,
    ERROR,
    COMPLETE
}
