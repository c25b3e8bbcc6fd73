/*
 * A filter holding optional search text; isSearch is true only when StringHelper.isEmpty rejects
 * that text.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.helper.StringHelper

class SearchFilterModel : FilterModel {
    var search: String? = null
    var pageOnTop = true

    override val isSearch: Boolean
        get() = !StringHelper.isEmpty(search)

    constructor()

    constructor(search: String?) {
        this.search = search
    }
}
