package drataren.workmates.kotlin.page.model

import drataren.workmates.kotlin.share.model.SortModel

/**
 * Adds to SortModel a pageOnTop flag that starts as true.
 */
class PageSortModel : SortModel() {
    var pageOnTop = true
}
