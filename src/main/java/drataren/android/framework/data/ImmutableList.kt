/*
 * An ArrayList whose helper methods return a modified copy instead of changing the receiver, so a
 * list held elsewhere keeps its contents. add, update and delete of a collection, and update of a
 * null item, return the receiver itself when there is nothing to do. The inherited ArrayList
 * mutators still change the list in place.
 */
package drataren.android.framework.data

open class ImmutableList<T> : ArrayList<T> {
    constructor() : super()
    constructor(collection: Collection<T>?) : this() {
        if (collection != null) super.addAll(collection)
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    fun deleteFirst(): ImmutableList<T> {
        val copyList = ImmutableList<T>(this)
        if (!copyList.isEmpty()) copyList.removeAt(0)
        return copyList
    }

    fun delete(item: T?): ImmutableList<T> {
        val copyList = ImmutableList<T>(this)
        if (item != null) copyList.remove(item)
        return copyList
    }

    fun add(collection: Collection<T>?): ImmutableList<T> {
        if (collection == null || collection.isEmpty()) return this
        val copyList = ImmutableList<T>(this)
        copyList.addAll(collection)
        return copyList
    }

    fun update(collection: Collection<T>?): ImmutableList<T> {
        if (collection == null || collection.isEmpty()) return this
        val copyList = ImmutableList<T>(this)
        for (o in collection) {
            // Removing before re-adding moves an existing equal element to the end, e.g. [a, b, c]
            // updated with [a] gives [b, c, a].
            if (copyList.contains(o)) copyList.remove(o)
            copyList.add(o)
        }
        return copyList
    }

    fun delete(collection: Collection<T>?): ImmutableList<T> {
        if (collection == null || collection.isEmpty()) return this
        val copyList = ImmutableList<T>(this)
        for (o in collection) {
            // remove drops one equal element per occurrence in the argument, so [a, a, b] minus
            // [a] gives [a, b].
            if (copyList.contains(o)) copyList.remove(o)
        }
        return copyList
    }

    fun update(item: T?, isAdd: Boolean = true): ImmutableList<T> {
        if (item == null) return this
        val copyList = ImmutableList<T>(this)
        var isAction = false
        if (copyList.contains(item)) {
            copyList.remove(item)
            isAction = true
        }
        // With isAdd false the item only replaces an existing equal element; an absent item is not
        // added.
        if (isAdd || isAction) copyList.add(item)
        return copyList
    }
}
