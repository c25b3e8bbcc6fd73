/*
 * Mutable search state: string-keyed results, a code, last search date and a more-results flag,
 * plus birthday, anniversary and hire markers and bundle ids.
 */
package drataren.workmates.kotlin.share.model

import java.util.Date
import drataren.android.framework.data.ImmutableMap

class SearchData<T> {
    var search = HashMap<String, T>()
    var code: Long = 0
    var lastSearchDate: Date? = null
    var hasSearchMore = false
    var lastBirthday: Long? = null
    var lastAnniversary: Long? = null
    var lastAnnounceHire: Long? = null
    var bundleIds = ImmutableMap<String, String?>()

    /**
     * Resets only the markers and bundle ids; results, code, date and paging flag are kept.
     */
    fun clearBundle() {
        lastBirthday = null
        lastAnniversary = null
        lastAnnounceHire = null
        bundleIds = ImmutableMap()
    }
}
