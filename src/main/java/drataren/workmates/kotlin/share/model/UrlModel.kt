/*
 * Holds one nullable post id, null until assigned.
 */
package drataren.workmates.kotlin.share.model

class UrlModel {
    var postId: String? = null
}
