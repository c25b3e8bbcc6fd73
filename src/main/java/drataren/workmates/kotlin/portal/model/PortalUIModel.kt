/*
 * Wraps a PortalModel for the list, where isEmpty marks a loading placeholder row. Equality and
 * hash follow the wrapped item, which compares by reference.
 */
package drataren.workmates.kotlin.portal.model

import drataren.android.framework.database.store.IChanged

class PortalUIModel(val item: PortalModel) : IChanged {
    var isEmpty = false
    override var lastChanged = item.lastChanged

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other is PortalUIModel) {
            other.item == item
        } else super.equals(other)

    }
}
