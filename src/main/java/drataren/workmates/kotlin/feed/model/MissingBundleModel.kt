/*
 * Holds a nullable content type with from and to ids.
 */
package drataren.workmates.kotlin.feed.model

class MissingBundleModel(
    val contentType: ContentType?,
    val fromId: String,
    val toId: String
)
