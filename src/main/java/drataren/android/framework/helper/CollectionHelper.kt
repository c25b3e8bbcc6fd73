/*
 * Null-tolerant helpers that check collections for emptiness and index lists into HashMaps keyed
 * by each string, by an entity's id or by a key function.
 */
package drataren.android.framework.helper

import drataren.android.framework.database.store.EntityBase
import drataren.android.framework.function.IFunction1

object CollectionHelper {

    /**
     * A null collection counts as empty and returns true.
     */
    fun isEmpty(collection: Collection<*>?): Boolean {
        return collection?.isEmpty() ?: true
    }

    fun toMap(list: List<String>?): HashMap<String, Any?>? {
        if (list == null) return null
        val map = HashMap<String, Any?>()
        list.forEach { item ->
            map[item] = null
        }
        return map
    }

    fun <K, T : EntityBase<K>> listToMap(list: List<T>) : HashMap<K, T> {
        val map = HashMap<K, T>()
        list.forEach { item ->
            if (item.id != null)
                map[item.id!!] = item
        }
        return map
    }

    fun <T> toMap(list: List<T>?, func: IFunction1<in T, String>): HashMap<String, T>? {
        if (list == null) return null
        val map = HashMap<String, T>()
        list.forEach { item ->
            map[func.call(item)] = item
        }
        return map
    }
}
