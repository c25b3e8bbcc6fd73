/*
 * A HashSet whose helpers return a modified copy and leave the receiver's members unchanged. Each
 * helper that acts stamps lasTime on the receiver with the current time in milliseconds. The copy
 * gets its own lasTime from construction.
 */
package drataren.android.framework.data

import java.util.Date
import drataren.android.framework.helper.CollectionHelper

class ImmutableSet<T> : HashSet<T> {
    var lasTime: Long = Date().time

    constructor() : super()
    constructor(collection: Collection<T>) : this() {
        addAll(collection)
    }

    override val size: Int
        get() = super.size

    fun delete(item: T): ImmutableSet<T> {
        // A null item returns the receiver with no copy and no new timestamp.
        if (item == null) return this
        lasTime = Date().time
        val copySet = ImmutableSet<T>(this)
        copySet.remove(item)
        return copySet
    }

    fun update(item: T): ImmutableSet<T> {
        if (item == null) return this
        lasTime = Date().time
        val copySet = ImmutableSet<T>(this)
        // HashSet.add keeps an existing equal element, so removing first swaps in the passed
        // instance.
        if (copySet.contains(item)) copySet.remove(item)
        copySet.add(item)
        return copySet
    }

    fun delete(collection: Collection<T>?): ImmutableSet<T> {
        // A null or empty collection returns the receiver, leaving lasTime unchanged.
        if (CollectionHelper.isEmpty(collection)) return this
        lasTime = Date().time
        val copySet = ImmutableSet<T>(this)
        copySet.removeAll(collection!!)
        return copySet
    }

    fun update(collection: Collection<T>?): ImmutableSet<T> {
        if (CollectionHelper.isEmpty(collection)) return this
        lasTime = Date().time
        val copySet = ImmutableSet<T>(this)
        for (o: T in collection!!) {
            if (copySet.contains(o)) copySet.remove(o)
            copySet.add(o)
        }
        return copySet
    }
}
