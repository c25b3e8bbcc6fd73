/*
 * Serializable post background settings: text and overlay colors, crop parameters, original
 * picture id.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

class PostBackgroundModel : Serializable {

    var textColor: String? = null

    var overlayColor: String? = null

    var cropParametersCsv: String? = null

    var originalPictureResourceId: String? = null
}
