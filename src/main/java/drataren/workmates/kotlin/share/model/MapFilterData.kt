/*
 * Serializable paging state for keyed results: main and search maps, bundle ids, and last-seen
 * markers for birthdays, anniversaries and hire announcements. Transient fields are not written by
 * Java serialization.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.Date
import java.util.HashMap

import kotlin.jvm.Transient

import drataren.android.framework.data.ImmutableMap

open class MapFilterData<T : Any>  : Serializable {
    var bundleIds = ImmutableMap<String, String?>()

    /**
     * Resets the three last-seen markers along with bundleIds; lastDate, hasMore and both maps
     * keep their values.
     */
    fun clearBundle() {// clear bundle id to reset paging
        lastBirthday = null
        lastAnniversary = null
        lastAnnounceHire = null
        bundleIds = ImmutableMap()
    }

    @Transient
    var code: Long = 0

    /**
     * end date of current search list
     */
    @Transient
    var lastSearchDate: Date? = null

    var lastDate: Date? = null

    var lastBirthday: Long? = null

    var lastAnniversary: Long? = null

    var lastAnnounceHire: Long? = null
    var hasMore: Boolean = false

    @Transient
    var hasSearchMore: Boolean = false

    var main = HashMap<String, T>()

    @Transient
    var search = HashMap<String, T>()

    @Transient
    var searchList: HashMap<Long, SearchData<T>> = HashMap()
}
