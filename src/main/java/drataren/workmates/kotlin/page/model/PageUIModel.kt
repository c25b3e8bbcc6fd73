/*
 * Adapts a PageModel for display, either as a data row or, once header is set, as a sort header
 * row.
 */
package drataren.workmates.kotlin.page.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.share.model.IHeaderSort
import drataren.workmates.kotlin.share.model.SortModel

class PageUIModel(val item: PageModel) : IChanged, IHeaderSort {
    var item1: PageModel? = null
    override var header: SortModel? = null
    var showAsList = true

    /**
     * Read from item once at construction; later changes to item leave this value as it is unless
     * it is reassigned.
     */
    override var lastChanged: Long = item.getLastChanged()

    override fun hashCode(): Int {
        return header?.hashCode() ?: item.hashCode()
    }

    /**
     * A non-null header makes equality depend on the header alone; otherwise item and item1 must
     * both match, which agrees with the item-based hash.
     */
    override fun equals(other: Any?): Boolean {
        val objUIModel = other as? PageUIModel
        if (header != null) {
            return header == objUIModel?.header
        } else {
            return item == objUIModel?.item && item1 == objUIModel?.item1
        }
    }
}
