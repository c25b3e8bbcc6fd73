/*
 * Password field with a show/hide toggle that inflates view_input_password and forwards every edit
 * to an optional callback. showPassword starts false, so the first tap on the eye icon removes
 * masking. Each later tap inverts the flag and swaps the icon to match.
 */
package drataren.workmates.kotlin.auth.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import drataren.android.framework.function.IAction1
import drataren.workmates.R

class InputPasswordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imgSeePassword: ImageView
    private val edtPassword: EditText

    private var showPassword: Boolean = false
    /**
     * Null until setTextChangedAction is called, so edits made before then are not reported.
     */
    private var textChangedAction: IAction1<String?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_password, this)

        imgSeePassword = findViewById(R.id.imgSeePassword)
        edtPassword = findViewById(R.id.edtPassword)

        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textChangedAction?.call(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        imgSeePassword.setOnClickListener {
            showPassword = !showPassword
            // Replacing the transformation method can move the cursor. The position is saved here
            // and restored after the swap so the caret stays where the user left it.
            val selection = edtPassword.selectionStart
            // A null transformation shows plain text, and a new PasswordTransformationMethod masks
            // it again.
            edtPassword.transformationMethod = if (showPassword) null else PasswordTransformationMethod()
            imgSeePassword.setImageResource(if (showPassword) R.drawable.ic_not_see else R.drawable.ic_contact_eye)
            edtPassword.setSelection(selection)
        }

    }

    fun setHint(value: String) {
        edtPassword.hint = value
    }

    val password: String
        get() = edtPassword.text.toString()

    fun setTextChangedAction(action: IAction1<String?>) {
        textChangedAction = action
    }
}
