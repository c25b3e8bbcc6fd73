/*
 * Shows a row of star icons from minValue to maxValue and lets the user pick a star rating.
 * bindData rebuilds the stars in the inactive tint and, when the stored star answer matches one,
 * highlights it through updateUI without saving. A tap also goes through updateUI, which tints the
 * stars up to the tapped one and sends the value through UpdateAnswerAction. uiModel and value are
 * state shared by both methods.
 */
package drataren.workmates.kotlin.task.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

@SuppressLint("SetTextI18n")
class StarRatingView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
)  : LinearLayout(context, attrs) {
    private var uiModel: SurveyFieldUIModel? = null
    private var value: Int? = null

    /**
     * Tints every star at or before the tapped position with the active color and the rest with
     * the inactive color; tapping the third of five lights stars one to three. isSaved is false
     * when restoring a stored answer, so it is not sent again.
     */
    private fun updateUI(view: View, isSaved: Boolean = true) {
        val position = indexOfChild(view)
        if (position < 0) {
            return
        }

        val activeColor = ShareHelper.getColor(context, R.color.yellow700)
        val inactiveColor = ShareHelper.getColor(context, R.color.line_separate_color)
        // value comes from the tag, which holds the rating number rather than the child index;
        // with minValue 0, the first star means rating 0.
        value = view.tag as? Int
        for (index in 0 until childCount) {
            val imageView = getChildAt(index) as? ImageView ?: continue
            val filterColor = if (index <= position) activeColor else inactiveColor
            imageView.setColorFilter(filterColor)
        }

        if (isSaved) {
            val surveyKey = uiModel?.surveyKey
            val name = uiModel?.field?.fieldName
            if (surveyKey != null && name != null) {
                val answerModel = SurveyAnswerModel(star = value)
                UpdateAnswerAction(surveyKey, name, answerModel).start()
            }
        }
    }

    fun bindData(model: SurveyFieldUIModel) {
        value = model.answer?.star
        uiModel = model
        removeAllViews()
        val textColor = ShareHelper.getColor(context, R.color.line_separate_color)
        val from = model.field.minValue
        val to = model.field.maxValue
        var selectedView: ImageView? = null

        // The range is inclusive. Each star gets weight 1 and weightSum is set to the count below,
        // so the stars share the width equally.
        for (number in from..to) {
            val item = ImageView(context)
            item.tag = number
            val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            item.layoutParams = layoutParams
            if (value != null && value == number) {
                selectedView = item
            }

            item.setOnClickListener { updateUI(it) }
            // Initial inactive tint for every star; only updateUI switches stars to the active
            // color.
            item.setColorFilter(textColor)
            addView(item)
            item.setImageResource(R.drawable.ic_star_fill_white_48dp)
        }

        weightSum = childCount.toFloat()
        if (selectedView != null) {
            updateUI(selectedView, false)
        }
    }
}
