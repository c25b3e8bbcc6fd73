/*
 * Wraps a web page that hosts the announcement editor and bridges it both ways. The constructor
 * registers a JavaScript bridge named "mobile", loads the bundled editor page and then sends
 * colours and placeholder texts to it. The public setters turn title, body HTML, header image,
 * mentions and attachment markup into JavaScript calls run through exec, with text arguments
 * escaped first. The page reports back through JSObject, whose methods repost each event to this
 * view after 100 ms and pass it to the listener stored by the matching set method. An event that
 * arrives while no listener is stored is dropped.
 */
package drataren.workmates.kotlin.feed.ui.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import androidx.core.content.ContextCompat
import java.util.Locale
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ConfigHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RichEditorView
import drataren.workmates.shared.model.SelectFileInfo

class AnnouncementEditorView : RichEditorView {
    /**
     * Every listener field is nullable and is read only inside a JSObject callback, so it can be
     * set or replaced at any time before the event it handles.
     */
    private var headerAction: IAction0? = null
    private var cancelMentionAction: IAction0? = null
    /**
     * Receives null instead of the text whenever the page reports the body as empty.
     */
    private var textChanged: IAction1<in String?>? = null
    private var focusAction: IAction1<in Boolean>? = null
    private var textSelection: IAction1<in String?>? = null
    private var mentionAction: IAction1<in String?>? = null
    private var attachRemoveAction: IAction1<in Long?>? = null
    private var titleChanged: IAction1<in String?>? = null
    /**
     * Receives the FormatType entries whose names occur in the state string the page reports, in
     * enum order.
     */
    private var stateChanged: IAction1<in List<FormatType>>? = null
    private var censoredWordAction: IAction1<in Boolean>? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // WebView applies addJavascriptInterface on the next page load, so the bridge is added
        // before loadUrl for the page to see it.
        addJavascriptInterface(JSObject(), "mobile")
        loadUrl("file:///android_asset/announcement-editor.html")
        // The page gets one object whose keys accent, textcolor, placeholder, headerbg and
        // separator map to the hex strings that ShareHelper builds from the app colours.
        exec("javascript:editor.setColors(${jsObject(arrayListOf("accent", "textcolor", "placeholder", "headerbg", "separator"),
                arrayListOf(
                        ShareHelper.getHexColor(context, R.color.colorPrimary),
                        ShareHelper.getHexColor(context, R.color.text_header_color),
                        ShareHelper.getHexColor(context, R.color.text_second_color),
                        ShareHelper.getHexColor(context, R.color.group_header_color),
                        ShareHelper.getHexColor(context, R.color.line_separate_color)))});")
        // Placeholders come from string resources and are escaped because they sit inside
        // single-quoted JavaScript literals.
        exec("javascript:editor.setTitlePlaceholder('${escapeJs(context.getString(R.string.Add_Post_Title))}');")
        exec("javascript:editor.setBodyPlaceholder('${escapeJs(context.getString(R.string.Write_your_post))}');")
        exec("javascript:editor.setHeaderPlaceholder('${escapeJs(context.getString(R.string.Add_Header_Image))}')")
    }

    /**
     * A null title is sent as the JavaScript null literal, not as a quoted string.
     */
    fun setTitleText(text: String?) {
        if (text == null)
            exec("javascript:editor.setTitle(null);")
        else
            exec("javascript:editor.setTitle('${escapeJs(text)}');")
    }

    fun setEditorHtml(html: String?) {
        if (html == null)
            exec("javascript:editor.setHTML(null);")
        else {
            // The base web URL from ConfigHelper is passed to insertImageHost right after the HTML
            // is set, and only when the HTML is not null.
            exec("javascript:editor.setHTML('${escapeJs(html)}');")
            exec("javascript:editor.insertImageHost('${ConfigHelper.getWebUrl()}');")
        }
    }

    fun setHeaderImage(url: String?) {
        if (url == null)
            exec("javascript:editor.setHeaderImage(null);")
        else
            exec("javascript:editor.setHeaderImage('${escapeJs(url)}');")
    }

    private fun escapeJs(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '<' -> sb.append("\\u003C")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    fun checkWordCensoring(word: String) {
        // Uses the inherited replace rather than escapeJs. The page answers through
        // JSObject.checkWordCensoring, which reaches censoredWordAction.
        exec("javascript:editor.checkWordCensoring('${replace(word)}');")
    }

    fun setHeaderAction(action: IAction0) {
        headerAction = action
    }

    fun setCancelMentionAction(action: IAction0) {
        cancelMentionAction = action
    }

    fun setTextChanged(action: IAction1<in String?>) {
        textChanged = action
    }

    fun setEditorFocus(action: IAction1<in Boolean>) {
        focusAction = action
    }

    fun insertMention(id: String?, name: String?) {
        // The id and the name become the fields id and text of one object, and either of them may
        // be null.
        exec("javascript:editor.insertMention(${jsObject(arrayListOf("id", "text"), arrayListOf(id, name))});")
    }

    fun setTextSelection(action: IAction1<in String?>) {
        textSelection = action
    }

    fun setMentionAction(action: IAction1<in String?>) {
        mentionAction = action
    }

    fun setRemoveAttachment(action: IAction1<in Long?>) {
        attachRemoveAction = action
    }

    fun setTitleTextChanged(action: IAction1<in String?>) {
        titleChanged = action
    }

    fun setAttachments(list: ArrayList<SelectFileInfo>) {
        // An empty list clears the attachment area by sending an empty string.
        if (list.isEmpty()) {
            exec("javascript:editor.setAttachmentHtml('');")
            return
        }

        val html = StringBuilder()
        // The close icon is tinted, turned into a bitmap and then into base64 once, and every row
        // reuses it.
        val deleteDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close)
        deleteDrawable?.setTint(ShareHelper.getColor(context, R.color.icon_primary_color))
        val bitmapDelete = ShareHelper.getBitmapFromDrawable(deleteDrawable)
        val imageDelete = bitmapDelete?.let { ShareHelper.getImageGifBase64(it) }
        list.forEach {
            val fileIcon = ContextCompat.getDrawable(context, ShareHelper.getFileIconSmall(it.type, it.extension))
            // A file whose icon is not a BitmapDrawable gets no row at all.
            val bitmapIcon = (fileIcon as? BitmapDrawable)?.bitmap ?: return@forEach
            val imageIcon = ShareHelper.getImageGifBase64(bitmapIcon)
            // The file name is HTML-encoded for the markup, and the whole markup is escaped for
            // JavaScript again at the end.
            html.append("<div class=\"item-file\">").append("<img class=\"item-file-icon\" src=\"").append(imageIcon).append("\" />")
                    .append("<span class=\"item-file-name\">").append(TextUtils.htmlEncode(it.name)).append("</span>")
            // Without a close image the rows have no remove button. The data attribute holds the
            // file id, which comes back as a string and is parsed in onRemoveAttachment.
            if (imageDelete != null)
                html.append("<img data=\"${it.id}\" class=\"item-file-remove\" ")
                        .append("src=\"").append(imageDelete).append("\" onclick=\"editor.removeAttachment(this)\" />")
            html.append("</div>")
        }

        exec("javascript:editor.setAttachmentHtml('${escapeJs(html.toString())}');")
    }

    fun setCensoredWordAction(action: IAction1<in Boolean>) {
        censoredWordAction = action
    }

    fun setStateChanged(action: IAction1<in List<FormatType>>) {
        stateChanged = action
    }

    /**
     * WebView calls these methods off the main thread. Each one posts its work to the view with a
     * 100 ms delay, so the listeners run on the UI thread.
     */
    inner class JSObject {
        @JavascriptInterface
        fun onEditorHeaderClick() {
            postDelayed({
                headerAction?.call()
            }, 100)
        }

        @JavascriptInterface
        fun onEditorCancelMention() {
            postDelayed({
                cancelMentionAction?.call()
            }, 100)
        }

        @JavascriptInterface
        fun onEditorFocus(focus: Boolean) {
            postDelayed({
                focusAction?.call(focus)
            }, 100)
        }

        @JavascriptInterface
        fun onTextSelection(text: String?) {
            postDelayed({
                textSelection?.call(text)
            }, 100)
        }

        @JavascriptInterface
        fun onRemoveAttachment(id: String?) {
            postDelayed({
                attachRemoveAction?.call(ShareHelper.parseLong(id))
            }, 100)
        }

        @JavascriptInterface
        fun onTitleTextChanged(text: String?) {
            postDelayed({
                titleChanged?.call(text)
            }, 100)
        }

        @JavascriptInterface
        fun onEditorStateChanged(text: String?) {
            postDelayed({
                // A null state becomes an empty string, and then no entry matches. Matching is by
                // substring, so an entry name that is contained in a longer reported name also
                // counts.
                val args = text?.uppercase(Locale.ROOT) ?: ""
                val list = ArrayList<FormatType>()
                FormatType.entries.forEach {
                    if (TextUtils.indexOf(args, it.name) != -1) list.add(it)
                }
                stateChanged?.call(list)
            }, 100)
        }

        @JavascriptInterface
        fun checkWordCensoring(isValid: Boolean) {
            postDelayed({
                censoredWordAction?.call(isValid)
            }, 100)
        }

        @JavascriptInterface
        fun onEditorMention(text: String?, position: Int?) {
            postDelayed({
                // The position argument is ignored, and only the text is forwarded.
                mentionAction?.call(text)
            }, 100)
        }

        @JavascriptInterface
        fun onEditorTextChanged(text: String?, isEmpty: Boolean) {
            postDelayed({
                textChanged?.call(if (isEmpty) null else text)
            }, 100)
        }
    }
}
