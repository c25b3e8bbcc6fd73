/*
 * Shows the field's option items as a vertical list of inflated radio buttons. The code unchecks
 * the other buttons itself when one is picked, so a pick leaves only that one checked. bindData
 * clears and rebuilds the list, checking options that are marked selected or match the stored
 * answer value. The shared listener reacts only to user presses: it unchecks the other options and
 * saves the picked option's value through UpdateAnswerAction.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import drataren.workmates.R
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel
import drataren.workmates.kotlin.task.model.SurveyOptionModel
import drataren.workmates.shared.utilities.UIHelper

class SelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
)  : LinearLayout(context, attrs) {
    private var uiModel: SurveyFieldUIModel? = null
    private var value: String? = null
    private val options = ArrayList<RadioButton>()

    /**
     * The isPressed check ignores the isChecked changes made in bindData, so restoring state never
     * triggers a save.
     */
    private val onCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView.isPressed && isChecked) {
            options.filter { it != buttonView }.forEach { it.isChecked = false }

            val surveyKey = uiModel?.surveyKey
            val name = uiModel?.field?.fieldName
            value = (buttonView.tag as? SurveyOptionModel)?.value
            if (surveyKey != null && name != null && value != null) {
                val answerModel = SurveyAnswerModel(value = value)
                UpdateAnswerAction(surveyKey, name, answerModel).start()
            }
        }
    }

    init {
        orientation = VERTICAL
    }

    fun bindData(model: SurveyFieldUIModel) {
        uiModel = model
        value = model.answer?.value
        // Cleared along with the child views, so buttons from an earlier bind are no longer
        // touched by the listener.
        options.clear()
        removeAllViews()
        val items = model.field.optionItems
        if (items.isNullOrEmpty()) {
            return
        }

        val margin = UIHelper.convertDpToPx(this@SelectionView, 8)
        for (index in items.indices) {
            val item = items[index]
            val view = LayoutInflater.from(context).inflate(R.layout.view_survey_selection, this, false)
            val cbk = view.findViewById<RadioButton>(R.id.radioButton)
            addView(view)
            // Only rows after the first get an 8dp top gap.
            if (index != 0) {
                (view.layoutParams as? MarginLayoutParams?)?.topMargin = margin
            }

            cbk.tag = item
            options.add(cbk)
            cbk.text = item.displayText
            cbk.setOnCheckedChangeListener(onCheckedListener)
            // The listener is already attached here but ignores this change because the button is
            // not pressed. Several options can start checked if more than one is marked selected
            // or matches the value.
            cbk.isChecked = item.isSelected || value == item.value
        }
    }

}
