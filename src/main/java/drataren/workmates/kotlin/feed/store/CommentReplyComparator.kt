/*
 * Orders comments newest first by createdOn, and breaks ties by comparing ids in reverse through
 * StringHelper.compare.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.model.CommentUIModel

internal val CommentReplyComparator: (CommentUIModel, CommentUIModel) -> Int =
{ left, right ->
    val compare = right.comment.createdOn.compareTo(left.comment.createdOn)

    if(compare == 0){
        StringHelper.compare(right.comment.id, left.comment.id)
    }
    else{
        compare
    }
}
