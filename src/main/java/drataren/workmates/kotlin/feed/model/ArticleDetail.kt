/*
 * Serializable preview of a linked article, with its title, image size and ArticleType. normalize
 * turns an empty imageUrl into null and always clears parseResult.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

import drataren.workmates.shared.utilities.StringHelper

class ArticleDetail : Serializable {
    var title: String? = null
    var summary: String? = null
    var imageUrl: String? = null
    var articleUrl: String? = null
    var imageWidth: Int? = null
    var imageHeight: Int? = null
    var type: ArticleType? = null
    var parseResult: String? = null

    fun normalize() {
        if (StringHelper.isEmpty(imageUrl)) {
            imageUrl = null
        }
        parseResult = null
    }
}
