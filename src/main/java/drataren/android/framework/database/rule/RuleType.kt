/*
 * Outcomes a rule can return; NONE means the pair did not match.
 */
package drataren.android.framework.database.rule

enum class RuleType {
    NONE,
    SEQUENCE,
    CANCEL_EXECUTE,
    CANCEL_DISPATCH
}
