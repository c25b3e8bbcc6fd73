/*
 * Pairs an Employee with a create-post flag. Its identity is the employee alone, so two entries
 * that differ only in canCreatePost are equal and share a hash.
 */
package drataren.workmates.kotlin.employee.model

import drataren.android.framework.database.store.IChanged

class GhostWriterModel(val employee: Employee, val canCreatePost: Boolean): IChanged {
    override var lastChanged: Long = employee.lastChanged
    override fun hashCode(): Int {
        return employee.hashCode()
    }
    override fun equals(other: Any?): Boolean {
        return employee == (other as? GhostWriterModel)?.employee
    }
}
