/*
 * Holds the feed's filter criteria: a search text plus lists of types and scopes. Each update
 * method replaces one criterion and then sets the inherited code field to the current epoch
 * milliseconds. isSearch reports whether any criterion is set.
 */
package drataren.workmates.kotlin.feed.model

import java.util.ArrayList
import java.util.Date

import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.share.model.FilterModel

class FeedFilter : FilterModel() {
    var search: String? = null
        private set

    /**
     * The list references never change; updates only replace their contents.
     */
    val types: ArrayList<String> = ArrayList()
    val scopes: ArrayList<String> = ArrayList()

    fun hasSearch(): Boolean {
        return !StringHelper.isEmpty(this.search)
    }

    fun updateSearch(value: String?) {
        this.search = value
        this.code = Date().time
    }

    fun updateTypes(list: List<String>) {
        // Clearing before adding replaces the previous selection instead of appending to it.
        this.types.clear()
        this.types.addAll(list)
        this.code = Date().time
    }

    fun updateScopes(list: List<String>) {
        this.scopes.clear()
        this.scopes.addAll(list)
        this.code = Date().time
    }

    /**
     * This is true if the search text is non-empty or either list has entries.
     */
    override val isSearch: Boolean
        get() = (!StringHelper.isEmpty(this.search)
                || !CollectionHelper.isEmpty(this.types)
                || !CollectionHelper.isEmpty(this.scopes))
}
