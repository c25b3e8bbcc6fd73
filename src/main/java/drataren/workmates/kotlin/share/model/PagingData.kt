/*
 * One page of items keyed by String, with a flag for remaining items.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

import drataren.android.framework.data.ImmutableMap

class PagingData<T : Any>  : Serializable {
    var items = ImmutableMap<String, T>()
    var itemsLeft: Boolean = false
}
