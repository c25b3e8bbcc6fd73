/*
 * Returns a function that builds the visible comment list for one feed item. In reply mode the
 * replied-to comment heads the list. With a commentId it shows just that comment as a thread.
 * Otherwise it lists pending comments, then saved comments whose refCommentId matches repliedId,
 * sorted by CommentReplyComparator, and marks the last one when nothing remains to load.
 */
package drataren.workmates.kotlin.feed.store

import drataren.workmates.group.business.GroupHelper
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.feed.model.CommentUIModel

/**
 *  The comment output provider
 */
@Suppress("FunctionName")
internal fun CommentListProvider(
    repliedId: String?,
    feedId: String,
    channelId: String?,
    commentId: String?,
    employeeId: String?
): (FeedState, EmployeeState, ChannelUIModel) -> Collection<CommentUIModel> =
{ f, e, c ->
    val isReplyMode = repliedId != null
    val data = f.commentMap[feedId]

    val uiList = mutableListOf<CommentUIModel>()

    val canReport = if(!GroupHelper.isCompanyFeed(channelId) && channelId != null && !c.channel.isMember){
        // Reporting is off only for a non-company channel the user is not a member of; a null
        // channelId always allows it.
        false
    }
    else{
        true
    }

    if(isReplyMode){
        // Add the selected message to reply to list
        FeedHelper.addCommentUIModel(
            uiList,
            f,
            e,
            canReport,
            feedId,
            repliedId,
            true
        )

        // Only the first item in the list is flagged, and only when a thread comment id is also
        // given.
        uiList.firstOrNull()?.showReply = commentId != null
    }

    if(data != null){
        if(commentId != null){
            /// thread mode, only one comment for the feed item
            FeedHelper.addCommentUIModel(
                uiList,
                f,
                e,
                canReport,
                feedId,
                commentId
            )

            if(uiList.isNotEmpty()){
                // add the last divider line
                val item = uiList[uiList.size - 1]
                // The single thread comment is marked last and gets the employee looked up by
                // employeeId.
                item.isLast = true
                item.employee = EmployeeHelper.getEmployee(employeeId, e.employeeMap)
            }
        }
        else{
            val replyUiList = mutableListOf<CommentUIModel>()

            // Push pending comments to the list
            data.pendingItems.forEach { item ->
                val refId = item.localCreateInfo

                // Pending items that need approval are left out.
                if(refId != null && refId.mustApproved){
                    return@forEach
                }

                // With a null repliedId this matches only items whose refCommentId is also null,
                // so the normal view lists top-level comments.
                if(item.refCommentId == repliedId){
                    val uiItem = CommentUIModel(item, canReport)

                    if(uiItem.updateEmployee(e.employeeMap, f)){
                        uiList.add(uiItem)
                    }
                }
            }

            // Add replied comments
            data.main.forEach { entry ->
                if(entry.value.refCommentId == repliedId){
                    val comment = entry.value
                    val uiItem = CommentUIModel(comment, canReport)

                    if(uiItem.updateEmployee(e.employeeMap, f)){
                        replyUiList.add(uiItem)
                    }
                }
            }

            replyUiList.sortWith { first, second ->
                CommentReplyComparator(first, second)
            }

            // Pending comments went straight into uiList, so they stay ahead of the sorted saved
            // replies.
            uiList.addAll(replyUiList)

            /// mark last item
            if(uiList.size > 0){

                // Normal mode checks itemsLeft and reply mode checks repliedItemsLefts; in reply
                // mode with no replies, the marked item can be the replied-to head.
                if(!isReplyMode && !data.itemsLeft){
                    // add the last divider line
                    val item = uiList[uiList.size - 1]
                    item.isLast = true
                }
                else if(isReplyMode && !data.repliedItemsLefts){
                    // add the last divider line
                    val item = uiList[uiList.size - 1]
                    item.isLast = true
                }
            }
        }
    }

    uiList
}
