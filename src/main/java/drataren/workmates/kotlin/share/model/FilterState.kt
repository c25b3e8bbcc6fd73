/*
 * Serializable paging state with main and search sets; Transient fields are skipped by Java
 * serialization, so only lastDate, hasMore and main are written.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable
import java.util.Date

import kotlin.jvm.Transient

import drataren.android.framework.data.ImmutableSet

open class FilterState<T> : Serializable {
    @Transient
    var code: Long = 0

    @Transient
    var lastFilterDate: Date? = null

    var lastDate: Date? = null

    var hasMore: Boolean = false

    var main = ImmutableSet<T>()

    @Transient
    var hasSearchMore: Boolean = true

    @Transient
    var search = ImmutableSet<T>()
}
