/*
 * Serializable page metadata; updatedOn defaults to the time the object was built.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.Date

class FeedPageInfo : Serializable {
    var coverImageId: String? = null
    var readingTime: Float = 0f
    var authorId: String = ""
    var updatedOn: Date = Date()
}
