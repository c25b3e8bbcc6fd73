/*
 * Composite input for an account identifier that inflates view_input_account and wires an optional
 * phone-code prefix, a clear button and a text watcher. It exposes the typed text through account
 * and fullAccount. Calling showPhoneCode(true) creates a PhonePicker, and the picker's selected
 * phone changes how both getters format the value. Without a picker, both getters return the raw
 * text. Each edit passes through afterTextChanged, which calls the registered callback and updates
 * the clear icon.
 */
package drataren.workmates.kotlin.auth.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.PhonePicker
import drataren.workmates.kotlin.share.helper.ShareHelper

class InputAccountView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs) {
    private val txtPhoneCode: TextView
    private val edtAccount: EditText
    private val imgClear: ImageView
    private val mainView: View

    /**
     * Stays null until setTextChangedAction is called, so edits before then only update the clear
     * icon.
     */
    private var textChangedAction: IAction1<String?>? = null
    private var phonePicker: PhonePicker? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_account, this)

        txtPhoneCode = findViewById(R.id.txtPhoneCode)
        edtAccount = findViewById(R.id.edtAccount)
        imgClear = findViewById(R.id.imgClear)
        mainView = findViewById(R.id.mainView)

        // Does nothing when no picker exists, that is, before showPhoneCode(true) or after
        // showPhoneCode(false).
        txtPhoneCode.setOnClickListener { phonePicker?.show() }
        imgClear.setOnClickListener { edtAccount.setText("") }
        edtAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable?) {
                val account = et?.toString()
                textChangedAction?.call(account)
                // The clear icon's visibility follows whether the current text is non-empty
                // according to StringHelper.isEmpty.
                ShareHelper.invisibleView(imgClear, !StringHelper.isEmpty(account))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    val account: String
        get() {
        // Prefixes the selected phone code with a plus sign, so code "1" and text "5551234" give
        // "+1 5551234". With no picker or no selected phone, the raw text is returned.
        return phonePicker?.getSelectedPhone()?.let { String.format("+%s %s", it.phoneCode, edtAccount.text.toString()) }
                ?: edtAccount.text.toString()
    }

    val fullAccount: String
        get() {
        // Same as account, but uses the selected phone's display text instead of the "+code"
        // prefix.
        return phonePicker?.getSelectedPhone()?.let { String.format("%s %s", it.display, edtAccount.text.toString()) }
                ?: edtAccount.text.toString()
    }

    fun setHint(value: String) {
        edtAccount.hint = value
    }

    fun setInputType(type: Int) {
        edtAccount.inputType = type
    }

    fun showPhoneCode(value: Boolean) {
        // Each call replaces the picker, which drops any earlier selection. Passing false clears
        // it, so account and fullAccount return the raw text again.
        phonePicker = if (value) PhonePicker(this) else null
        phonePicker?.setSelectAction(object : IAction0 {
            override fun call() {
                txtPhoneCode.text = phonePicker?.getSelectedPhone()?.display
            }
        })

        ShareHelper.visibleView(txtPhoneCode, value)
    }

    fun showError(value: Boolean) {
        mainView.setBackgroundResource(if (value) R.drawable.bg_round_gray_error else R.drawable.bg_round_gray)
    }

    fun setTextChangedAction(action: IAction1<String?>) {
        textChangedAction = action
    }
}
