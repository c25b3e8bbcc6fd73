/*
 * Serializable holder for a single page URL, null until assigned.
 */
package drataren.workmates.kotlin.page.model

import java.io.Serializable

class PageDetailModel : Serializable {
    var pageUrl: String? = null
}
