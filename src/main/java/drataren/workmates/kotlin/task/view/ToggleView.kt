/*
 * Shows a yes/no survey question as two radio buttons inflated from a layout, and turns a tap on
 * either button into an UpdateAnswerAction for the bound field. bindData must run before taps are
 * saved, because the listener drops events while no model is set.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatRadioButton

import drataren.workmates.R
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

class ToggleView : LinearLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs)

    private var uiModel: SurveyFieldUIModel? = null
    private var value: Boolean? = null

    private var radioNo: AppCompatRadioButton? = null
    private var radioYes: AppCompatRadioButton? = null

    // Keeps the two radio buttons mutually exclusive and saves the answer on user taps only
    private val onCheckedListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (!button.isPressed || !isChecked) return@OnCheckedChangeListener
        // Taps that come before bindData has supplied a model are ignored, so nothing is saved
        // without a survey key and a field name.
        val surveyKey = uiModel?.surveyKey ?: return@OnCheckedChangeListener
        val field = uiModel?.field?.fieldName ?: return@OnCheckedChangeListener

        value = button == radioYes
        // Unchecking the other button fires this listener again with isChecked false, and that
        // call returns at once.
        if (value!!) radioNo?.isChecked = false
        else radioYes?.isChecked = false

        UpdateAnswerAction(surveyKey, field, SurveyAnswerModel(toggle = value)).start()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_survey_toggle, this)
        orientation = VERTICAL

        radioNo = findViewById(R.id.radioNo)
        radioYes = findViewById(R.id.radioYes)

        radioNo?.setOnCheckedChangeListener(onCheckedListener)
        radioYes?.setOnCheckedChangeListener(onCheckedListener)
    }

    fun bindData(model: SurveyFieldUIModel) {
        uiModel = model
        value = model.answer?.toggle

        // A null answer leaves both buttons unchecked. These programmatic changes are not pressed,
        // so the listener saves nothing for them.
        radioNo?.isChecked = value == false
        radioYes?.isChecked = value == true
    }
}
