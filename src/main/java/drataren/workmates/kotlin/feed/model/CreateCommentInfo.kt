/*
 * Serializable holder for a new comment: target feed id, uploaded resource ids, pictures and an
 * approval flag.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.ArrayList

import drataren.workmates.shared.model.ApiFileInfo

class CreateCommentInfo : Serializable {
    var feedId: String = ""

    var resourceIds: ArrayList<String>? = null

    var pictures: ArrayList<ApiFileInfo>? = null

    var mustApproved: Boolean = false
}
