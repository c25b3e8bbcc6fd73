/*
 * Builds a row of one-digit numeric fields for entering a verification code, and moves the focus
 * between them as the user types or deletes. setNumberCode must run first to create the fields,
 * which all share one key listener and one text watcher. Typing a digit calls updateTextChange. It
 * either jumps to the next field or, once verify finds every field filled, passes the joined code
 * to the action from setVerifyAction and hides the keyboard. Emptying a field calls
 * removeTextChange to step back, and clear empties every field while isClear is set.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.utilities.UIHelper

class VerificationInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    // Pressing delete on an already empty field moves the focus back to the previous field
    private val keyListener: OnKeyListener = OnKeyListener { view: View, keyCode: Int, event: KeyEvent ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            val editText: EditText? = view as? EditText
            // Returning true consumes the delete key so nothing else handles it; a non-empty field
            // returns false and deletes its digit normally, which the text watcher then sees.
            if (StringHelper.isEmpty(editText?.text.toString())) {
                removeTextChange()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * One watcher instance is shared by every field, so isRemove only carries state from
     * beforeTextChanged to afterTextChanged of the same edit.
     */
    private val textChanged: TextWatcher = object: TextWatcher {
        private var isRemove: Boolean = false

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            // Records whether the field held text before this edit; a field going from one digit
            // to empty counts as a deletion and steps the focus back.
            isRemove = (charSequence?.length ?: 0) > 0
        }

        override fun afterTextChanged(editable: Editable?) {
            if(isRemove && (editable?.toString() ?: "").isEmpty()) {
                removeTextChange()
            } else {
                updateTextChange(editable?.toString())
            }
        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }
    /**
     * Set only while clearText runs, so updateTextChange ignores the edits it makes.
     */
    private var isClear: Boolean = false
    private var verifyAction: IAction1<in String>? = null

    private fun clearText() {
        this.isClear = true
        for(i in 0 until childCount) {
            val view: View = getChildAt(i)
            if(view is EditText) {
                view.setText("")
                view.clearFocus()
            }
        }
        this.isClear = false
    }

    private fun removeTextChange() {
        var focusIndex: Int = 0
        // Child indices serve as field indices, so this steps back by one child; if no field has
        // focus, focusIndex stays 0 and the first field gets the focus.
        for(i in 0 until childCount) {
            val view: View = getChildAt(i)
            if(view is EditText) {
                if(view.isFocused) {
                    focusIndex = i - 1
                    break
                }
            }
        }

        // A focused first field gives -1, and there is no earlier field to move to.
        if(focusIndex < 0) {
            return
        }

        val view: View = getChildAt(focusIndex)
        if(view is EditText) {
            view.requestFocus()
        }
    }

    /**
     * Joins the fields in order up to the first empty one and reports whether none was empty; for
     * fields '1', '2', '' and '4' it returns (false, '12'), and with no fields it returns (true,
     * '').
     */
    private fun verify(): Pair<Boolean, String> {
        var isCompleted = true
        val builder: StringBuilder = StringBuilder()
        for(i in 0 until childCount) {
            val view: View = getChildAt(i)
            if(view is EditText) {
                val string: String? = view.text?.toString()
                val isEmpty: Boolean = StringHelper.isEmpty(string)
                isCompleted = !isEmpty
                builder.append(string ?: "")

                if(isEmpty) {
                    break
                }
            }
        }
        return Pair(isCompleted, builder.toString())
    }

    private fun updateTextChange(string: String?) {
        if(isClear || string == null || StringHelper.isEmpty(string)) {
            return
        }

        // With every field filled the whole code goes to the verify action; otherwise the focus
        // moves to the field after the focused one, e.g. from child 1 to child 2.
        val verifiedResult: Pair<Boolean, String> = verify()
        if(verifiedResult.first) {
            verifyAction?.call(verifiedResult.second)
            UIHelper.hideKeyboard(this)
        } else {
            var focusIndex: Int = 0
            for(i in 0 until childCount) {
                val view: View = getChildAt(i)
                if(view is EditText) {
                    if(view.isFocused) {
                        focusIndex = i + 1
                        break
                    }
                }
            }

            // Typing in the last field makes i + 1 equal childCount, so there is no next field.
            if(focusIndex >= childCount) {
                return
            }

            val view: View = getChildAt(focusIndex)
            if(view is EditText) {
                view.requestFocus()
            }
        }
    }

    fun clear() {
        clearText()
    }

    fun setNumberCode(number: Int) {
        // Fields are built only once; later calls are ignored while any child exists.
        if(childCount > 0) {
            return
        }

        val color: Int = ShareHelper.getColor(context, R.color.text_header_color)
        val margin: Int = UIHelper.convertDpToPx(resources, 4)
        for(i in 0 until number) {
            // Each field accepts one character, and zero width with weight 1 splits the row
            // equally among the number fields.
            val inputFilter: InputFilter.LengthFilter = InputFilter.LengthFilter(1)
            val layoutParameter: LayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            val editText: EditText = EditText(context)
            editText.setBackgroundResource(R.drawable.input_border_bottom)
            editText.textAlignment = TEXT_ALIGNMENT_CENTER
            layoutParameter.setMargins(margin, margin, margin, margin)
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            editText.addTextChangedListener(textChanged)
            editText.setOnKeyListener(keyListener)
            editText.filters = arrayOf(inputFilter)
            editText.setTextColor(color)
            editText.layoutParams = layoutParameter
            editText.textSize = 20f
            editText.maxLines = 1
            layoutParameter.weight = 1f
            addView(editText)
        }
    }

    /**
     * Replaces any earlier action; without one a completed code only hides the keyboard.
     */
    fun setVerifyAction(action: IAction1<in String>) {
        verifyAction = action
    }
}
