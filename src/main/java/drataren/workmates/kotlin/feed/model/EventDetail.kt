/*
 * Serializable event details: the start and end times default to the time the object is built, the
 * attendee count to zero, and the other fields to null.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.Date

class EventDetail : Serializable {
    var attendeesCount: Int = 0
    var description: String? = null
    var isLoggedInUserAttending: String? = null
    var location: String? = null
    var pictureId: String? = null
    var title: String? = null
    var ends: Date = Date()
    var starts: Date = Date()
}
