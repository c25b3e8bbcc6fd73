/*
 * Lets an implementer expose a mutable Long timestamp of its last change.
 */
package drataren.android.framework.database.store

interface IChanged {
    var lastChanged: Long
}
