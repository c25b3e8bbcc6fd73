/*
 * Opens a page detail model in the in-app browser, using the title fixed at construction and the
 * model's page URL.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.page.model.PageDetailModel
import drataren.workmates.shared.ui.activity.InAppBrowserActivity

class OpenPageDetailCallback(private val context: Context, private val title: String?) : IAction1<PageDetailModel?> {
    override fun call(t: PageDetailModel?) {
        // A null argument opens nothing.
        val model = t
        model?.apply {
            // The title comes from the constructor, so it can be null even when a model is
            // present.
            InAppBrowserActivity.startActivity(context, title, model.pageUrl)
        }
    }
}
