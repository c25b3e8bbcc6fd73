/*
 * Pairs a list of items with a separate search list; only items and hasItemsLeft are serialized,
 * while the search fields are transient.
 */
package drataren.workmates.kotlin.page.model

import java.io.Serializable

import drataren.android.framework.data.ImmutableList

class CategoryData<T> : Serializable {
    var items: ImmutableList<T> = ImmutableList()

    @Transient
    var searchItems: ImmutableList<T> = ImmutableList()

    var hasItemsLeft = false

    @Transient
    var hasSearchItemsLeft = false

    @Transient
    var searchCode: Long? = null

}
