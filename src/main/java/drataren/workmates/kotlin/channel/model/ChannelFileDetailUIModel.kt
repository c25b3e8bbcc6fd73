/*
 * Wraps a ChannelFileItem for display with the employees who updated and uploaded it; equality and
 * hashing use only the wrapped item.
 */
package drataren.workmates.kotlin.channel.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.employee.model.Employee

class ChannelFileDetailUIModel(val item: ChannelFileItem) : IChanged {
    var updatedBy: Employee? = null
    var uploadedBy: Employee? = null

    /**
     * Copied once at construction, so later changes to item.lastChanged are not reflected here.
     */
    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return item == (other as? ChannelFileDetailUIModel)?.item
    }
}
