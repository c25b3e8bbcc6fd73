package drataren.workmates.kotlin.share.model

/**
 * Base of the list filters. code marks one search (a new code per change); id (a time stamp)
 * keys the search list of a search-launched screen, if any.
 */
abstract class FilterModel {
    var code: Long = 0
    var id: Long? = null
    open val isSearch: Boolean
        get() = false
}
