package drataren.android.framework.database.store

import java.io.Serializable
import java.util.Date

abstract class EntityBase<T> : IChanged, Serializable {
    var id: T? = null
    var tmpId: T? = null
    /**
     * Transient keeps this out of Java serialization, and Gson skips transient fields by default.
     */
    @Transient
    override var lastChanged: Long = Date().time

    val isSynced: Boolean
        get() = this.id != null

    override fun hashCode(): Int {
        val i = id ?: tmpId
        // Entities equal through either id must share a hash, so any entity with an id hashes alike.
        return if (i != null) 0 else super.hashCode()
    }

    /**
     * Equal on a shared non-null id or tmpId; otherwise only the same instance.
     */
    override fun equals(other: Any?): Boolean {
        val entity = other as? EntityBase<*>
        return this.id == entity?.id && this.id != null
                || this.tmpId == entity?.tmpId && this.tmpId != null
                || super.equals(other)
    }
}
