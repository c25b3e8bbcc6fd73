/*
 * A WebView client that takes over every link navigation and routes the URL through ShareHelper.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewClickUrlClient(private val context: Context) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        // http and https URLs go to processURL; any other URL goes to openInChrome, and a null URL
        // is passed as an empty string.
        if (URLUtil.isNetworkUrl(url)) {
            ShareHelper.processURL(context, request?.url?.toString())
        } else {
            ShareHelper.openInChrome(context, url ?: "")
        }
        // Returning true stops the WebView from loading the URL itself.
        return true
    }
}
