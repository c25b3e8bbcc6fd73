/*
 * Stores one page as a string-keyed entity with its name, status, URL, cover image id and publish
 * date.
 */
package drataren.workmates.kotlin.page.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase

class PageItem : EntityBase<String>() {
    /**
     * Defaults to the moment the object is constructed, unlike the nullable publish date.
     */
    var createdOn = Date()
    var name: String? = null
    var status: PageStatusType? = null
    var pageUrl: String? = null
    var coverImageId: String? = null
    var publishedDate: Date? = null
}
