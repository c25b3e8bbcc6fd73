/*
 * Dialog that collects a URL plus either display text in link mode or alt text in image mode.
 * onAfterCreate binds the views, applies the stored mode, and wires OK to run applyAction and then
 * dismiss. Watchers on the URL and text fields re-run validate, which enables OK only while the
 * URL field is non-empty. The url, text and altText getters read the fields when called, so
 * applyAction should read them from inside its call.
 */
package drataren.workmates.kotlin.feed.ui

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.DialogBase
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.StringHelper

class AnnouncementDialog(context: Context) : DialogBase(context, R.layout.dialog_announcement) {
    private var edtText: EditText? = null
    private var edtUrl: EditText? = null
    private var edtAltText: EditText? = null
    private var txtOk: TextView? = null
    private var txtCancel: TextView? = null
    private var txtTitle: TextView? = null
    private var applyAction: IAction0? = null

    private var isLink = false

    override fun onAfterCreate() {
        txtOk = findViewById(R.id.txtOk)
        edtUrl = findViewById(R.id.edtUrl)
        edtText = findViewById(R.id.edtText)
        txtTitle = findViewById(R.id.txtTitle)
        txtCancel = findViewById(R.id.txtCancel)
        edtAltText = findViewById(R.id.edtAltText)

        // showLink may run before the views exist and then only stores isLink; this applies that
        // stored mode.
        showLink(isLink)

        txtOk?.setOnClickListener {
            applyAction?.call()
            dismiss()
        }
        // OK starts disabled until a watcher runs validate.
        ShareHelper.enableView(txtOk, false)

        txtCancel?.setOnClickListener { dismiss() }

        edtUrl?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        edtText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun validate() {
        ShareHelper.enableView(txtOk, !StringHelper.isEmpty(edtUrl?.text))
    }

    val url: String
        get() {
            // Newlines become spaces and the ends are trimmed; a missing field gives "".
            var url = edtUrl?.text?.toString()?.replace("\n", " ")?.trim()?.toString() ?: ""
            val uri = Uri.parse(url)
            if (uri.scheme == null) {
                url = "http://$url"
            }
            // Characters outside this set are percent-encoded, so the space above becomes %20,
            // while "%" is kept so existing escapes are not encoded twice.
            return Uri.encode(url, "@#&=*+-_.,:!?()/~'%")
        }
    /**
     * Newlines become spaces here, unlike altText, which is returned as typed.
     */
    val text: String
        get() = edtText?.text?.toString()?.replace("\n", " ") ?: ""
    val altText: String
        get() = edtAltText?.text?.toString() ?: ""

    /**
     * Takes effect only after onAfterCreate binds edtUrl, otherwise the value is dropped; once
     * bound, setText fires the watcher, so OK is re-validated.
     */
    fun setUrl(url: String) {
        edtUrl?.apply {
            setText(url)
        }
    }

    fun showLink(value: Boolean) {
        isLink = value
        // Before views are bound, only the mode is remembered for onAfterCreate.
        if (txtTitle == null) return
        txtTitle?.text =
            context.resources.getString(if (isLink) R.string.link else R.string.Image)
        // Link mode pairs the URL with display text and image mode with alt text, so only one of
        // the two fields is shown.
        ShareHelper.visibleView(edtAltText, !isLink)
        ShareHelper.visibleView(edtText, isLink)
    }

    fun setDisplayText(text: String) {
        edtText?.apply {
            setText(text)
        }
    }

    fun setApplyAction(action: IAction0) {
        applyAction = action
    }
}
