/*
 * Hosts a JavaScript rich-text editor inside a WebView and drives it by evaluating calls on a
 * global editor object in the page. Each public formatting or insert method builds one script
 * string and hands it to exec. exec queues the script until EditorWebViewClient reports a finished
 * page, then the queue is replayed in order. Text arguments go through escapeJs, or through
 * parseJsParams for calls with several arguments, so user strings stay inside single-quoted
 * literals. The class is abstract and loads no page itself, so every exec call stays queued until
 * some page finishes loading.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import drataren.workmates.R
import drataren.workmates.shared.utilities.UIHelper

abstract class RichEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * Names the formatting commands the editor works with: heading levels H1 to H6, the two list
     * kinds, indentation, block quote, inline styles and the three alignments.
     */
    enum class FormatType {
        H1,
        H2,
        H3,
        H4,
        H5,
        H6,
        ORDEREDLIST,
        UNORDEREDLIST,
        INDENT,
        OUTDENT,
        BLOCKQUOTE,
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKETHROUGH,
        JUSTIFYCENTER,
        JUSTIFYLEFT,
        JUSTIFYRIGHT
    }

    // region PARAMS
    private val list = ArrayList<String>()
    /**
     * Stays false until the first onPageFinished; while it is false, exec appends to list instead
     * of evaluating, because the editor object does not exist yet.
     */
    private var isReady = false
    // endregion

    // region INIT
    init {
        settings.useWideViewPort = true
        // Without this, none of the editor script calls would run.
        settings.javaScriptEnabled = true

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        webChromeClient = WebChromeClient()
        // This client sets isReady and flushes the queue; replacing it with another client would
        // leave every exec call queued.
        webViewClient = EditorWebViewClient()

        setBackgroundColor(UIHelper.getColor(context, R.color.background_sub_color))
    }
    // endregion

    // region LOCAL METHODS
    private fun parseJsParams(list: List<String?>): String {
        // Joins the arguments as comma-separated single-quoted literals, and a null becomes an
        // empty literal; for example ["a'b", null] gives 'a\'b', ''.
        val sb = StringBuilder()
        for (i in list.indices) {
            val s: String? = list[i]
            if(i != 0) {
                sb.append(", ")
            }

            if(s != null) {
                sb.append("'${escapeJs(s)}'")
            } else {
                sb.append("''")
            }
        }

        return sb.toString()
    }

    /**
     * Escapes the backslash, both quote kinds and line terminators so a value cannot close its
     * literal or split the line. U+2028 and U+2029 are included because they end lines inside
     * JavaScript source. For example, a newline becomes the two characters backslash and n.
     */
    private fun escapeJs(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    // Scripts are queued until the page has finished loading
    protected fun exec(trigger: String) {
        // Queued scripts later run first in, first out.
        if(!isReady) {
            list.add(trigger)
            return
        }

        // The null callback discards whatever result the script returns.
        evaluateJavascript(trigger, null)
    }

    /**
     * Backslash-escapes single quotes only and maps null to an empty string, so it's becomes
     * it\'s.
     */
    protected fun replace(value: String?) : String {
        return value ?.replace("'", "\\'")?: ""
    }

    protected fun jsObject(properties: List<String>, values: List<String?>) : String {
        // Empty properties or a length mismatch yields an empty string rather than a partial
        // literal.
        if(properties.isEmpty() || properties.size != values.size) {
            return ""
        }

        // For example, properties [a, b] with values ["x", null] give {a:'x',b:null}; property
        // names are written as given, without quotes.
        val exec = StringBuilder("{")
        values.forEachIndexed { index, it ->
            if(index > 0) { exec.append(",") }

            exec.append(properties[index]).append(":")

            if(it != null) {
                exec.append("'").append(it.replace("'", "\\'")).append("'")
            } else {
                exec.append("null")
            }
        }
        exec.append("}")

        return exec.toString()
    }
    // endregion

    // region EDITOR METHODS
    fun undo() {
        exec("javascript:editor.undo();")
    }

    fun redo() {
        exec("javascript:editor.redo();")
    }

    fun bold() {
        exec("javascript:editor.bold();")
    }

    fun indent() {
        exec("javascript:editor.indent();")
    }

    fun italic() {
        exec("javascript:editor.italic();")
    }

    fun outdent() {
        exec("javascript:editor.outdent();")
    }

    fun underline() {
        exec("javascript:editor.underline();")
    }

    fun blockQuote() {
        exec("javascript:editor.setBlockquote();")
    }

    fun bulletList() {
        exec("javascript:editor.insertUnorderedList();")
    }

    fun numberList() {
        exec("javascript:editor.insertOrderedList();")
    }

    fun justifyLeft() {
        exec("javascript:editor.justifyLeft();")
    }

    fun justifyRight() {
        exec("javascript:editor.justifyRight();")
    }

    fun removeFormat() {
        exec("javascript:editor.removeFormat();")
    }

    fun justifyCenter() {
        exec("javascript:editor.justifyCenter();")
    }

    fun strikeThrough() {
        exec("javascript:editor.strikeThrough();")
    }

    fun backupSelection() {
        exec("javascript:editor.backupSelection();")
    }

    fun heading(value: Int?) {
        // A null argument clears the heading by passing an empty argument, while 2 becomes
        // setHeading('2').
        if(value == null) {
            exec("javascript:editor.setHeading('');")
            return
        }

        exec("javascript:editor.setHeading('$value');")
    }

    fun fontName(name: String) {
        exec("javascript:editor.fontName('${escapeJs(name)}');")
    }

    fun foreColor(color: String) {
        exec("javascript:editor.foreColor('${escapeJs(color)}');")
    }

    fun highlightColor(color: String) {
        exec("javascript:editor.hiliteColor('${escapeJs(color)}');")
    }

    fun insertVideo(id: String?, url: String?) {
        // The script receives url first and then id, the reverse of this method's parameter order.
        val params = arrayListOf(url, id)
        exec("javascript:editor.insertVideo(${parseJsParams(params)});")
    }

    fun insertLink(text: String?, url: String?) {
        // Unlike parseJsParams, a null url or text is templated into the four-letter string null
        // before escaping.
        exec("javascript:editor.insertLink('${escapeJs("$url")}', '${escapeJs("$text")}');")
    }

    fun insertImage(id: String?, text: String?, url: String?) {
        // The script receives the arguments in the order url, text, id.
        val params = arrayListOf(url, text, id)
        exec("javascript:editor.insertImage(${parseJsParams(params)});")
    }
    // endregion

    // region INNER CLASS
    inner class EditorWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // isReady is set before the replay so that exec evaluates each queued script directly
            // instead of appending to list while list is being iterated.
            isReady = true
            list.forEach {
                exec(it)
            }

            // The queue is emptied after the replay so its scripts run only once.
            list.clear()
        }
    }
    // endregion
}
