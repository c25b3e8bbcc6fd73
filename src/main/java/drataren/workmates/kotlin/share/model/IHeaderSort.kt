/*
 * Requires implementers to expose a mutable, nullable SortModel header property.
 */
package drataren.workmates.kotlin.share.model

interface IHeaderSort {
    var header: SortModel?
}
