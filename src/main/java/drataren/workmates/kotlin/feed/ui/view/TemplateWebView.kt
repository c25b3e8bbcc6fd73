/*
 * Shows a bundled HTML template in a WebView and drives it with JavaScript for theme colors and
 * HTML content. Each script goes through execute, which holds it in list until the page finishes
 * loading and then runs the queue in insertion order, so scripts sent from init are not lost.
 * jsString escapes text placed into scripts, and jsObject builds the color object. Link taps never
 * navigate the WebView; ShareHelper handles them.
 */
package drataren.workmates.kotlin.feed.ui.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ConfigHelper
import drataren.workmates.kotlin.share.helper.ShareHelper

class TemplateWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    /**
     * Holds scripts waiting for the page to finish loading; it is declared above init because init
     * already calls execute.
     */
    private val list = arrayListOf<String>()
    private var isReady = false

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                isReady = true

                // Runs queued scripts in the order they were added; clearing afterwards means a
                // second onPageFinished has nothing to replay.
                list.forEach { execute(it) }

                list.clear()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()

                // URLUtil.isNetworkUrl is false for a null URL, so a null request goes to the else
                // branch with an empty string.
                if (URLUtil.isNetworkUrl(url)) {
                    ShareHelper.processURL(context, url)
                } else {
                    ShareHelper.openInChrome(context, url ?: "")
                }

                return true
            }
        }

        settings.javaScriptEnabled = true

        loadUrl("file:///android_asset/template.html")

        val colors = jsObject(
                listOf("accent", "textcolor", "placeholder", "headerbg", "separator"),

                listOf(ShareHelper.getHexColor(context, R.color.colorPrimary),
                        ShareHelper.getHexColor(context, R.color.text_header_color),
                        ShareHelper.getHexColor(context, R.color.text_second_color),
                        ShareHelper.getHexColor(context, R.color.group_header_color),
                        ShareHelper.getHexColor(context, R.color.line_separate_color)))

        execute("javascript:setColors($colors);")
    }

    private fun execute(command: String) {
        if (!isReady) {
            list.add(command)
        } else {
            evaluateJavascript(command, null)
        }
    }

    /**
     * A null html is sent as empty text, and wrap is inserted as the literal true or false. The
     * three scripts are queued or run in this order.
     */
    fun setHtml(html: String?, wrap: Boolean = true) {
        val temp = jsString(html ?: "")

        execute("javascript:executeLinkifyHtml('$temp', $wrap);")
        execute("javascript:insertImageHost('${ConfigHelper.webUrl}');")
        // Trailing slashes are dropped only here: a webUrl ending in "/" reaches removeImageStyle
        // without it, while insertImageHost gets it unchanged.
        execute("javascript:removeImageStyle('${ConfigHelper.webUrl.trimEnd('/')}')")
    }

    /**
     * Escapes text for a single-quoted JavaScript string. CR, LF and CRLF each become \n, a quote
     * becomes &#39;, a backslash is doubled, and U+2028/U+2029 are escaped as line terminators.
     * Example: a<CR><LF>b's becomes a\nb&#39;s.
     */
    private fun jsString(value: String): String {
        val result = StringBuilder(value.length)
        var i = 0

        while (i < value.length) {
            when (val c = value[i]) {
                '\r' -> {
                    result.append("\\n")
                    if (i + 1 < value.length && value[i + 1] == '\n') i++
                }
                '\n' -> result.append("\\n")
                '\'' -> result.append("&#39;")
                '\\' -> result.append("\\\\")
                '\u2028' -> result.append("\\u2028")
                '\u2029' -> result.append("\\u2029")
                else -> result.append(c)
            }
            i++
        }

        return result.toString()
    }

    /**
     * Builds a JavaScript object literal such as {accent:'#112233'} from lists paired by position.
     * Empty or unequal lists give an empty string, a null value becomes null, and single quotes in
     * values are backslash-escaped.
     */
    private fun jsObject(properties: List<String>, values: List<String?>): String {
        if (properties.isEmpty() || properties.size != values.size)
            return ""

        val result = StringBuilder("{")

        for ((index, value) in values.withIndex()) {
            if (index > 0)
                result.append(",")

            result.append(properties[index]).append(":")

            if (value != null) {
                result.append("'").append(value.replace("'", "\\'")).append("'")
            } else {
                result.append("null")
            }
        }

        result.append("}")
        return result.toString()
    }
}
