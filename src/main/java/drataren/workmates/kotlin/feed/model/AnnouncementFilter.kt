/*
 * Holds announcement search criteria on top of FilterModel. isSearch is true when any of the four
 * criteria is non-empty by StringHelper.isEmpty, while hasSearch checks only the free-text search.
 * newFilter copies all four criteria into a new filter whose code is set to the current time in
 * milliseconds.
 */
package drataren.workmates.kotlin.feed.model

import java.util.Date

import drataren.workmates.kotlin.share.model.FilterModel
import drataren.workmates.shared.utilities.StringHelper

class AnnouncementFilter : FilterModel() {
    var search: String? = null
    var author: String? = null
    var publishedStatus: String? = null
    var announcementType: String? = null

    fun hasSearch(): Boolean {
        return !StringHelper.isEmpty(search)
    }

    override val isSearch: Boolean get() {
        return !StringHelper.isEmpty(search) || !StringHelper.isEmpty(author) || !StringHelper.isEmpty(
            publishedStatus
        )
                || !StringHelper.isEmpty(announcementType)
    }

    fun newFilter(): AnnouncementFilter {
        val filter = AnnouncementFilter()
        filter.code = Date().time
        filter.publishedStatus = publishedStatus
        filter.announcementType = announcementType
        filter.search = search
        filter.author = author
        return filter
    }
}
