/*
 * Declares a mutable, nullable SortModel header, matching IHeaderSort's single member.
 */
package drataren.workmates.kotlin.share.model

interface ISortModel {
    var header: SortModel?
}
