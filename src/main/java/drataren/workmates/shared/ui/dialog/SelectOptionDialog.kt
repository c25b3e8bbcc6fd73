/*
 * Shows a single-choice radio list in a full-width, transparent-background dialog and reports the
 * chosen position. addOptions inflates one radio button per value and checks the one at
 * selectIndex. It then installs a listener that passes the chosen child's position to the option
 * action and dismisses the dialog. The listener is attached only after the initial check, so
 * prechecking a button does not fire the callback. Once buttons exist, further addOptions calls
 * are ignored.
 */
package drataren.workmates.shared.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import drataren.workmates.R

import rx.functions.Action1

class SelectOptionDialog(context: Context) : Dialog(context) {
    private lateinit var groupView: RadioGroup
    private lateinit var txtTitle: TextView
    private var optionAction: Action1<Int>? = null

    init {
        //setup dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.dialog_option_filter)

        groupView = findViewById(R.id.groupView)
        txtTitle = findViewById(R.id.txtTitle)

        // Full width with a transparent window background means only the inflated layout's own
        // background shows.
        window!!.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setBackgroundDrawableResource(R.color.transparent)
        }
    }

    fun setTitle(text: String) {
        txtTitle.text = text
    }

    fun setOptionAction(action: Action1<Int>) {
        optionAction = action
    }

    fun addOptions(values: Array<String>, selectIndex: Int) {
        if (groupView.childCount > 0) return

        values.forEachIndexed { index, text ->
            val itemView =
                LayoutInflater.from(context)
                    .inflate(R.layout.dialog_option_item, groupView, false)
            // An inflated item that is not a RadioButton is skipped and its value is not shown.
            if (itemView is RadioButton) {
                with(itemView) {
                    this.text = text
                    groupView.addView(this)
                    if (selectIndex == index) {
                        isChecked = true
                    }
                }
            }
        }

        groupView.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<View>(checkedId)
            // A child's position matches its position in values because buttons are added one per
            // value in order. -1 means the id matched no child, and then nothing is reported.
            val index = group.indexOfChild(radioButton)
            if (index > -1) {
                optionAction?.call(index)
                dismiss()
            }
        }
    }
}
