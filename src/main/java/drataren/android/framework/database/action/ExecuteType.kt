/*
 * Three-way choice between doing nothing, cancelling or executing.
 */
package drataren.android.framework.database.action

enum class ExecuteType {
    NONE,
    CANCEL,
    EXECUTE
}
