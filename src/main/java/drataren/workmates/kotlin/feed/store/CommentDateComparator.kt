/*
 * Orders comments newest first: creation dates are compared with the arguments swapped, so a later
 * createdOn sorts earlier, and equal dates fall back to comparing ids in the same reversed order
 * through StringHelper.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function2
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.CommentUIModel

internal object CommentDateComparator : Function2<CommentUIModel, CommentUIModel, Int> {
    override fun invoke(model: CommentUIModel, model1: CommentUIModel): Int {
        val value = model1.comment.createdOn.compareTo(model.comment.createdOn)
        return if (value == 0) {
            StringHelper.compare(model1.comment.id, model.comment.id)
        } else {
            value
        }
    }
}
