package drataren.workmates.kotlin.channel.model

import drataren.android.framework.helper.StringHelper

/**
 * The folder shown (null: the root) and the search text within it.
 */
class ChannelFileFilter {
    var search: String? = null
    var folderId: String? = null

    val isSearch: Boolean
        get() = !StringHelper.isEmpty(search)
}
