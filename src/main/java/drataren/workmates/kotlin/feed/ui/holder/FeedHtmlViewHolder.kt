/*
 * Extends the text feed holder with two ways to show post content: a styled TextView in list mode
 * and a WebView with HTML in detail mode. addWebView builds and attaches the WebView and exposes a
 * JavaScript bridge whose methods open a person's profile or fire the hashtag event. bindContent
 * picks the mode from showDetail. The HTML produced for detail mode calls the bridge through the
 * names passed to extractLinkHtml, so those names must match the bridge name and its methods.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.TextView
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.view.TemplateWebView
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.UIHelper

open class FeedHtmlViewHolder(
    itemView: View,
    extra: ExtraFeedHolder,
    showDetail: Boolean
) : TextViewHolder(itemView, extra, showDetail) {

    //region protected methods
    protected fun addWebView(context: Context, viewGroup: ViewGroup): WebView {
        // The view gets 8 dp side margins and a minimum height of 100 dp.
        val margin = UIHelper.convertDpToPx(context.resources, 8)
        val layout = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = margin
            rightMargin = margin
        }

        val view = TemplateWebView(context)
        view.layoutParams = layout
        view.settings.domStorageEnabled = true
        // JavaScript must be on for the bridge calls in the generated HTML to run.
        view.settings.javaScriptEnabled = true
        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false
        view.minimumHeight = UIHelper.convertDpToPx(context.resources, 100)
        view.setBackgroundColor(ShareHelper.getColor(context, R.color.background_sub_color))
        // Bridge exposed to the page as "mobile" for mention and hashtag clicks
        view.addJavascriptInterface(object {
            @JavascriptInterface
            fun performClick(id: String?) = PeopleDetailActivity.startActivity(context, id)

            @JavascriptInterface
            fun hashTagClick(hashTag: String?) {
                hashTagEvent?.call(hashTag)
            }
        }, "mobile")
        viewGroup.addView(view)
        return view
    }

    protected fun bindContent(text: String?, hasText: Boolean, txt: TextView, wv: WebView?) {
        // List mode strips HTML to plain text and turns mentions and hashtags into spans on the
        // TextView.
        if (!showDetail) {
            val content = if (hasText) HtmlHelper.removeHtmlTags(text) else null
            val mentions = FeedHelper.extractMentions(content)
            val sourceMentions = model?.feed?.mentions
            // Each extracted mention takes the employee object of the feed's mention with the same
            // employeeId. Mentions with no match keep the value they already had.
            if (mentions != null && sourceMentions != null) {
                mentions.forEach { mention ->
                    sourceMentions.forEach { sourceMention ->
                        if (mention.employeeId == sourceMention.employeeId) {
                            mention.employee = sourceMention.employee
                        }
                    }
                }
            }

            // Pending posts get no hashtag click handler, so their tags are not clickable.
            val content1 = FeedHelper.buildContentSpan(
                itemView.context,
                mentions,
                content,
                model?.search,
                searchColor,
                employeeClick,
                if (model?.feed?.isPending == true) null else hashTagEvent
            )
            txt.text = content1
            ShareHelper.visibleView(txt, !StringHelper.isEmpty(content))
        } else {
            // Detail mode with no text gives an empty string, which hides the WebView. Pending
            // posts pass an empty hashtag function name.
            val html = if (!hasText) ""
            else FeedHelper.extractLinkHtml(
                itemView.context,
                model,
                text,
                "mobile.performClick",
                if (model?.feed?.isPending == true) "" else "mobile.hashTagClick"
            )
            ShareHelper.visibleView(wv, !StringHelper.isEmpty(html))
            // Only a TemplateWebView receives the HTML. The TextView is always hidden in detail
            // mode.
            if (wv is TemplateWebView) wv.setHtml(html ?: "")
            ShareHelper.visibleView(txt, false)
        }
    }
    //endregion
}
