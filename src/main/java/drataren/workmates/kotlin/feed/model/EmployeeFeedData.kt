/*
 * Holds one employee's feed items keyed by id, together with a paging anchor and a more-pages
 * flag. The update methods return a new wrapper whenever they report a change, so a caller can
 * spot changes by comparing references. Each new wrapper still shares the same item map.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.HashMap

import drataren.workmates.kotlin.feed.store.FeedHelper

class EmployeeFeedData: Serializable {
    var anchorId: String? = null
    @Transient
    var hasMore = true //Not serialized, so it is not restored after deserialization
    var main:HashMap<String,FeedItem> = hashMapOf()

    /**
     * This is a shallow copy, so the original and the copy share one map, and later edits to it
     * show in both.
     */
    private fun cloneData():EmployeeFeedData {
        val data = EmployeeFeedData()
        data.anchorId = this.anchorId
        data.hasMore = this.hasMore
        data.main = this.main
        return data
    }

    /**
     * After a reset, hasMore is false, so the cleared feed reports no further pages until
     * something sets the flag again.
     */
    fun reset() {
        hasMore = false
        anchorId = null
        main = hashMapOf()
    }

    fun getFeedById(id:String?):FeedItem? = main[id]

    /**
     * Only ids already in the map are replaced. A non-null id returns a copy even when no entry
     * was replaced, while a null feed or a null id returns this.
     */
    fun updateFeed(feed: FeedItem?): EmployeeFeedData {
        if(feed != null) {
            val id = feed.id
            if (id != null) {
                if (main.containsKey(id)) {
                    main[id] = feed
                }
                return this.cloneData()
            }
        }
        return this
    }

    /**
     * Both helpers always run, and a copy is returned if either one reports a change.
     */
    fun updatePoll(id:String?, answerId:String?):EmployeeFeedData {
        val updateMain = FeedHelper.updatePollAnswer(getFeedById(id), answerId)
        val updateShared = FeedHelper.updateSharePost(main, id, answerId)
        if(updateShared || updateMain) {
            return this.cloneData()
        }
        return this
    }
}
