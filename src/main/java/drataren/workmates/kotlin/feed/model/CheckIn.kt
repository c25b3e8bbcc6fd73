/*
 * A serializable check-in place: name, rating, address and coordinates, all nullable.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class CheckIn : Serializable {
    var name: String? = null
    var rating: Double? = null
    var address: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
}
