/*
 * Extends PagingModel with an optional ChangeModel, a reset flag and total count.
 */
package drataren.workmates.kotlin.share.model

class DetectModel<T> : PagingModel<T>() {
    var changes: ChangeModel<T>? = null
    var shouldReset: Boolean = false
    var totalCount: Int = 0
}
