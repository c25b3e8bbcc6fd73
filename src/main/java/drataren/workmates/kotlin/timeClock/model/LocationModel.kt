package drataren.workmates.kotlin.timeClock.model

import java.io.Serializable

/**
 * The device position sent with clock requests; both stay null when no location is needed.
 */
open class LocationModel : Serializable {
    var latitude: Double? = null
    var longitude: Double? = null
}
