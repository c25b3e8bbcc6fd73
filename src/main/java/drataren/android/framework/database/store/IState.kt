/*
 * Empty marker interface that state types implement; it declares no members.
 */
package drataren.android.framework.database.store

interface IState {
}
