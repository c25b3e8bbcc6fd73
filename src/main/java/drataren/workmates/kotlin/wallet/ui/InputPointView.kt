/*
 * Provides a point-entry field that checks each edit against a minimum and maximum, shows the
 * resulting point total or an error, and reports validity through a callback. Every text change
 * goes through the TextWatcher into checkValid, which updates value, isValid and the visible
 * views, then calls the valid action. Setters such as setQuantity, showTotalView and
 * setErrorMaximum only store state, which takes effect on the next check. setMaxValue rechecks at
 * once, and setValues rechecks only through setText.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class InputPointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
{
    /**
     * This must run before the findViewById property initializers below, which execute in
     * declaration order. Without the inflated layout, those views would not be found.
     */
    init
    {
        LayoutInflater.from(context).inflate(R.layout.view_input_point, this)
    }

    private val txtTotalPoint = findViewById<TextView>(R.id.txtTotalPoint)
    private val txtQuantity = findViewById<TextView>(R.id.txtQuantity)
    private val errorView = findViewById<View>(R.id.errorView)
    private val totalView = findViewById<View>(R.id.totalView)
    private val imgPoint = findViewById<ImageView>(R.id.imgPoint)
    private val edtValue = findViewById<EditText>(R.id.edtValue)
    private val txtError = findViewById<TextView>(R.id.txtError)
    private val txtPoint = findViewById<TextView>(R.id.txtPoint)
    private val txtTotal = findViewById<TextView>(R.id.txtTotal)
    private val txtInfo = findViewById<TextView>(R.id.txtInfo)

    /**
     * A custom over-maximum message; when it is null, a formatted point message is used instead.
     */
    private var maximumError: String? = null
    var isValid: Boolean = false
        private set
    private var validAction: IAction1<in Boolean>? = null
    private var showTotal: Boolean = false
    private var minValue: Long = 1
    private var maxValue: Long = 1
    private var value: Long = 0
    private var quantity: Int = 1

    init
    {
        txtTotal.text = context.getString(R.string.Total)

        edtValue.addTextChangedListener(object : TextWatcher
                                        {
                                            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
                                            {
                                                // NO-OP
                                            }

                                            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
                                            {
                                                // NO-OP
                                            }

                                            override fun afterTextChanged(s: Editable?)
                                            {
                                                val text = s?.toString() ?: ""
                                                checkValid(text)
                                            }
                                        })
    }

    fun getValue(): Int
    {
        return value.toInt()
    }

    fun setMaxValue(max: Int)
    {
        // Skipping an unchanged maximum avoids a redundant recheck and a repeated valid-action
        // callback.
        if (max.toLong() == maxValue)
            return

        maxValue = max.toLong()
        checkValid(edtValue.text.toString())
    }

    fun showInfo(value: Boolean)
    {
        ShareHelper.visibleView(txtInfo, value)
    }

    fun checkValid(text: String)
    {
        val isEmpty = StringHelper.isEmpty(text)
        // Any text that starts with '0' counts as zero, so "05" gives 0. Empty text also gives 0.
        value = if (isEmpty || text[0] == '0')
            0
        else
            StringHelper.parseLong(text, java.lang.Long.MAX_VALUE)
        // Combines the parsed number with the current quantity before the range check.
        value = ShareHelper.getLong(value, quantity)
        // For example, with a range of 100 to 500, a value of 50 or 600 is invalid and 300 is
        // valid.
        isValid = minValue <= value && value <= maxValue

        // TotalPoint
        val pointString = if (ShareHelper.isPlural(value)) R.string.value_points else R.string.value_point

        var textTemp = resources.getString(pointString)
        textTemp = String.format(textTemp, value)
        txtTotalPoint.text = textTemp

        // Empty input hides the error even though it is usually invalid, so a cleared field stays
        // quiet but still reports false.
        ShareHelper.visibleView(errorView, !isEmpty && !isValid)
        // The total row appears only for non-empty input when showTotal is on and more than one
        // item is ordered.
        ShareHelper.visibleView(totalView, !isEmpty && showTotal && quantity > 1)
        txtTotalPoint.setTextColor(ShareHelper.getColor(context, if (isValid) R.color.text_header_color else R.color.errorBackground))

        if (!isValid && !isEmpty)
        {
            // Below the minimum, the error shows the minimum required. Otherwise the value is over
            // the maximum, and maximumError, if set, replaces the formatted message.
            textTemp = if (value < minValue)
            {
                val error = if (ShareHelper.isPlural(minValue)) R.string.minimum_points_required else R.string.minimum_point_required
                String.format(resources.getString(error), minValue)
            }
            else
            {
                maximumError ?: String.format(resources.getString(if (ShareHelper.isPlural(maxValue)) R.string.points_not_enough else R.string.point_not_enough), maxValue)
            }
            txtError.text = textTemp
        }
        // Called on every check, even when validity has not changed.
        validAction?.call(isValid)
    }

    fun setHintText(text: String)
    {
        edtValue.hint = text
    }

    fun setQuantity(quantity: Int)
    {
        this.quantity = quantity
        txtQuantity.text = "x $quantity"
        ShareHelper.visibleView(txtQuantity, quantity > 1)
    }

    fun showTotalView(value: Boolean)
    {
        showTotal = value
    }

    fun showPointIcon(value: Boolean)
    {
        ShareHelper.visibleView(imgPoint, value)
        // The icon and the text label are mutually exclusive.
        ShareHelper.visibleView(txtPoint, !value)
    }

    fun setErrorMaximum(value: String)
    {
        maximumError = value
    }

    fun setInfoText(text: CharSequence)
    {
        txtInfo.text = text
    }

    fun setValues(min: Int, max: Int, point: Int)
    {
        minValue = min.toLong()
        maxValue = max.toLong()
        // Setting the text fires the watcher, so a positive point revalidates with the new bounds.
        // Otherwise the bounds wait for the next edit.
        if (point > 0)
            edtValue.setText(point.toString())
    }

    fun setValidAction(action: IAction1<in Boolean>)
    {
        validAction = action
    }
}
