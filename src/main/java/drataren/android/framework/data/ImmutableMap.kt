/*
 * A HashMap whose helpers return a new map holding the change and leave the receiver untouched.
 * delete and update return the receiver itself when the key is absent, while add, addMap and
 * addAll always build a copy.
 */
package drataren.android.framework.data

import drataren.android.framework.function.IFunction1

class ImmutableMap<K, V> : HashMap<K, V> {
    constructor() : super()
    constructor(map: HashMap<K, V>) : super(map)

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = super.entries
    override val keys: MutableSet<K>
        get() = super.keys
    override val size: Int
        get() = super.size
    override val values: MutableCollection<V>
        get() = super.values

    fun delete(key: K?): ImmutableMap<K, V> {
        // A null key stands for an entry kept under null (HashMap allows one).
        @Suppress("UNCHECKED_CAST")
        if (containsKey(key as K)) {
            val newMap = ImmutableMap<K, V>(this)
            newMap.remove(key)
            return newMap
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun add(key: K?, value: V): ImmutableMap<K, V> {
        val newMap = ImmutableMap<K, V>(this)
        // The cast lets a null key through, stored as HashMap's single null key.
        newMap.put(key as K, value)
        return newMap
    }

    fun addMap(map: Map<K, V>): ImmutableMap<K, V> {
        val newMap = ImmutableMap<K, V>(this)
        for (set: Map.Entry<K, V> in map.entries) {
            newMap.put(set.key, set.value)
        }
        return newMap
    }

    /**
     * Only existing keys are replaced; an absent key returns the receiver with no copy.
     */
    fun update(key: K, value: V): ImmutableMap<K, V> {
        if (containsKey(key)) {
            val newMap = ImmutableMap<K, V>(this)
            newMap.put(key, value)
            return newMap
        }
        return this
    }

    fun addAll(list: List<V>, keyAction: IFunction1<in V, out K?>): ImmutableMap<K, V> {
        val newMap = ImmutableMap<K, V>(this)
        for (v: V in list) {
            // Values whose key function yields null are skipped, and a later value with a repeated
            // key replaces the earlier one.
            val key = keyAction.call(v) ?: continue
            newMap.put(key, v)
        }
        return newMap
    }
}
