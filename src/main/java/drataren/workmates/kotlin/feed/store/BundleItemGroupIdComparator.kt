/*
 * Orders bundle items by groupId with compareValues, which places a null groupId before any
 * non-null one.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Comparator
import kotlin.comparisons.compareValues
import drataren.workmates.kotlin.feed.model.BundleItem

class BundleItemGroupIdComparator:Comparator<BundleItem> {
    override fun compare(o1: BundleItem, o2: BundleItem)=compareValues(o1.groupId, o2.groupId)

}
