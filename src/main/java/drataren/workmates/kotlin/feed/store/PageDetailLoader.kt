/*
 * Fetches a page's details when call() runs, building the page detail URL from the stored id and
 * returning NetworkHelper's parsed PageDetailModel, which may be null.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction0
import drataren.workmates.kotlin.page.model.PageDetailModel
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class PageDetailLoader(private val pageId: String) : IFunction0<PageDetailModel?> {
    override fun call(): PageDetailModel? {
        return NetworkHelper.get(UrlHelper.pageDetailUrl(pageId), PageDetailModel::class.java)
    }
}
