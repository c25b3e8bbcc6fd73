/*
 * Serializable base for paged results: an item list, flags, a last-updated date and next page
 * index.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

open class PagingModel<T> : Serializable {
    var items = ArrayList<T>()
    var itemsLeft: Boolean = false
    var hasDeletedItem: Boolean = false
    var lastUpdatedOn: Date? = null
    var nextPageIndex: Int? = null
}
