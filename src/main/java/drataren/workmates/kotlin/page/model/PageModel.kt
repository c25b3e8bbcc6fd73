/*
 * Wraps a page, a subcategory or both as one list entry; hashing and lastChanged prefer the
 * subcategory when it is present.
 */
package drataren.workmates.kotlin.page.model

import java.io.Serializable
import java.util.Date

class PageModel : Serializable {
    var page: PageItem? = null
    var subcategory: CategoryItem? = null

    /**
     * With neither set, the current time is returned, so the result differs on each call.
     */
    fun getLastChanged(): Long = (subcategory?.lastChanged ?: page?.lastChanged ?: Date().time)

    override fun hashCode(): Int {
        return subcategory?.hashCode() ?: page?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        val myOther = other as? PageModel ?: return false
        return page == myOther?.page && subcategory == myOther?.subcategory
    }
}
