/*
 * Shows a field's options as vertically stacked checkboxes and sends the list of ticked option
 * values as the answer whenever the user changes a box. bindData inflates one checkbox per option,
 * seeds the selected values from the saved answer and attaches a shared listener. The listener
 * ignores changes made by code, updates the values list and starts UpdateAnswerAction.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout

import drataren.android.framework.data.ImmutableList
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel
import drataren.workmates.kotlin.task.model.SurveyOptionModel
import drataren.workmates.shared.utilities.UIHelper

class MultiSelectionView : LinearLayout {
    private var uiModel: SurveyFieldUIModel? = null
    /**
     * Holds the selected option values in the order they were ticked, and the listener keeps
     * duplicates out.
     */
    private var values = ArrayList<String>()
    private var options = ArrayList<CheckBox>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        orientation = VERTICAL
    }

    private val onCheckedListener : CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked ->
            if (button.isPressed.not())
                return@OnCheckedChangeListener
            val surveyKey = uiModel?.surveyKey
            val fieldName = uiModel?.field?.fieldName
            val value = (button.tag as? SurveyOptionModel)?.value
            if (surveyKey != null && fieldName != null && value != null) {
                if (isChecked) {
                    if (values.contains(value).not())
                        values.add(value)
                } else {
                    values.remove(value)
                }
                // Clearing every box sends a null list rather than an empty one.
                val answer = if (values.isEmpty()) null else ImmutableList(values)
                UpdateAnswerAction(
                    surveyKey,
                    fieldName,
                    SurveyAnswerModel(values = answer)
                ).start()
            }
        }

    fun bindData(model : SurveyFieldUIModel) {
        // A new list on each bind keeps selections from a previously bound field from leaking into
        // this one.
        values = ArrayList()
        val answer = model.answer?.values
        val list = model.field.optionItems
        uiModel = model
        removeAllViews()
        options.clear()
        // With no options, the view stays empty after the old children are removed.
        if (list.isNullOrEmpty())
            return
        if (answer != null)
            values.addAll(answer)
        val margin = UIHelper.convertDpToPx(this, 8)
        list.forEachIndexed { key, item ->
            val view = LayoutInflater.from(context).inflate(R.layout.view_survey_check, this, false)
            val checkView = view.findViewById<CheckBox>(R.id.checkBox)
            addView(view)
            checkView.tag = item
            (view.layoutParams as? MarginLayoutParams)?.run {
                // Adds an 8dp gap above each checkbox except the first.
                if (key != 0)
                    topMargin = margin
            }
            options.add(checkView)

            checkView.run {
                text = item.displayText
                ShareHelper.enableView(view, item.isEnabled)
                // The listener is attached before the checked state is set, so the isPressed check
                // is what stops this line from dispatching an answer.
                setOnCheckedChangeListener(onCheckedListener)
                // A box starts ticked if the option is flagged as selected or its value is in the
                // saved answer.
                isChecked = item.isSelected || values.contains(item.value)
            }
        }
    }
}
