/*
 * Shows a rating field as a row of emoji, one equal-width TextView for each value from the field's
 * minimum to its maximum, and records a tap as the answer. Unselected emoji are drawn greyed out
 * through a zero-saturation colour filter. bindData rebuilds the row and restores the saved choice
 * without saving it again. A tap clears the filter on the chosen view, greys out the others and
 * starts UpdateAnswerAction with the chosen number.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import drataren.workmates.kotlin.task.action.UpdateAnswerAction
import drataren.workmates.kotlin.task.model.SurveyAnswerModel
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

class EmojiRatingView : LinearLayout {
    private var value : Int? = null
    private var uiModel : SurveyFieldUIModel? = null

    @JvmOverloads
    constructor(context: Context, attrs : AttributeSet? = null) : super(context, attrs)

    /**
     * When isSaved is false, only the highlight and the stored value change, and no update action
     * is dispatched.
     */
    private fun updateUI(view: View, isSaved: Boolean = true) {
        val index = indexOfChild(view)
        // A view that is not a child of this row is ignored.
        if (index < 0)
            return
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        for (position in 0 until childCount) {
            val item = getChildAt(position) as? TextView ?: continue
            with(item.paint) {
                colorFilter = if (position == index)
                    null
                else
                    ColorMatrixColorFilter(matrix)
            }
            item.invalidate()
        }
        // The tag holds the rating number that bindData assigned to this view.
        value = view.tag as? Int
        if (!isSaved)
            return
        // Without a bound model or field name there is nothing to save, so the method stops after
        // updating the visuals.
        val surveyKey = uiModel?.surveyKey ?: return
        val field = uiModel?.field?.fieldName ?: return
        UpdateAnswerAction(
            surveyKey,
            field,
            SurveyAnswerModel(emoji = value)
        ).start()
    }

    fun bindData(model : SurveyFieldUIModel, emojiMap : Map<String, String>?) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)

        value = model.answer?.emoji
        uiModel = model
        removeAllViews()

        var view: View? = null
        val maxValue = model.field.maxValue
        var index = model.field.minValue
        // The loop breaks on reaching maxValue before incrementing, so a maxValue of Int.MAX_VALUE
        // cannot overflow. For example, min 0 and max 10 build 11 views, while min greater than
        // max builds none.
        while (index <= maxValue) {
            val textView = TextView(context)
            val params = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            textView.run {
                tag = index
                textSize = 36F
                layoutParams = params
                gravity = Gravity.CENTER
                includeFontPadding = false
                if (value != null && index == value)
                    view = this
                setOnClickListener { updateUI(it) }
                textAlignment = TEXT_ALIGNMENT_CENTER
                paint.colorFilter = ColorMatrixColorFilter(matrix)
                // Emoji are looked up by the rating number as a string, for example "5", and a
                // missing entry leaves the view blank.
                text = emojiMap?.get(index.toString()) ?: ""
            }
            addView(textView)
            if (index == maxValue)
                break
            index += 1
        }

        // Every child has weight 1, so setting the weight sum to the child count gives each emoji
        // an equal share of the width.
        weightSum = childCount.toFloat()
        if (view != null)
            // Restores the saved selection with isSaved false, so binding does not write the same
            // answer back.
            updateUI(view!!, false)
    }
}
