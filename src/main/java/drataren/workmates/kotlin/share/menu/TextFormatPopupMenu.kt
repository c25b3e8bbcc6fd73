/*
 * Shows a text formatting popup and turns each choice into a callback. The choices are a heading
 * level from 1 to 6 or null for normal text, a font name, a clear-format signal, or a hex color
 * for text or highlight. The constructor inflates the menu, gives the six heading items numbered
 * titles, and installs one click listener that dispatches by item id. The color entries open a
 * ColorPickerDialog and report only once it is dismissed, so those callbacks run after the click
 * has returned.
 */
package drataren.workmates.kotlin.share.menu

import android.content.Context
import android.view.View
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.ColorPickerDialog
import drataren.workmates.kotlin.share.helper.ShareHelper

class TextFormatPopupMenu(private val context: Context, view: View) : PopupMenuBase(context, view) {
    private var clearFormatAction: IAction0? = null
    /**
     * Receives a heading level from 1 to 6, or null when the normal entry is chosen.
     */
    private var headingAction: IAction1<in Int?>? = null
    private var textColorAction: IAction1<in String>? = null
    private var highlightColorAction: IAction1<in String>? = null
    private var fontAction: IAction1<in String>? = null

    fun setHeadingAction(action: IAction1<in Int?>) {
        headingAction = action
    }

    fun setTextColorAction(action: IAction1<in String>) {
        textColorAction = action
    }

    fun setHighlightColorAction(action: IAction1<in String>) {
        highlightColorAction = action
    }

    fun setClearFormatAction(action: IAction0) {
        clearFormatAction = action
    }

    fun setFontAction(action: IAction1<in String>) {
        fontAction = action
    }

    init {
        menuInflater.inflate(R.menu.text_format_popup_menu, menu)
        // findItem may return null, so a menu resource without a given heading id just leaves that
        // title alone.
        val mnHeading1 = menu.findItem(R.id.mnHeading1)
        mnHeading1?.title = getTitleText(1)
        val mnHeading2 = menu.findItem(R.id.mnHeading2)
        mnHeading2?.title = getTitleText(2)
        val mnHeading3 = menu.findItem(R.id.mnHeading3)
        mnHeading3?.title = getTitleText(3)
        val mnHeading4 = menu.findItem(R.id.mnHeading4)
        mnHeading4?.title = getTitleText(4)
        val mnHeading5 = menu.findItem(R.id.mnHeading5)
        mnHeading5?.title = getTitleText(5)
        val mnHeading6 = menu.findItem(R.id.mnHeading6)
        mnHeading6?.title = getTitleText(6)
        setOnMenuItemClickListener { menuItem ->
            val itemId = menuItem.itemId
            if (itemId == R.id.mnTextColor) {
                openColorDialog(true)
            } else if (itemId == R.id.mnHeading1) {
                headingAction?.call(1)
            } else if (itemId == R.id.mnHeading2) {
                headingAction?.call(2)
            } else if (itemId == R.id.mnHeading3) {
                headingAction?.call(3)
            } else if (itemId == R.id.mnHeading4) {
                headingAction?.call(4)
            } else if (itemId == R.id.mnHeading5) {
                headingAction?.call(5)
            } else if (itemId == R.id.mnHeading6) {
                headingAction?.call(6)
            } else if (itemId == R.id.mnNormal) {
                headingAction?.call(null)
            } else if (itemId == R.id.mnHighlightColor) {
                openColorDialog(false)
            } else if (itemId == R.id.mnClearFormat) {
                clearFormatAction?.call()
            } else if (itemId == R.id.mnArial) {
                fontAction?.call("Arial")
            } else if (itemId == R.id.mnGeogia) {
                fontAction?.call("Georgia")
            } else if (itemId == R.id.mnDefault) {
                // The default entry sends inherit rather than a font name, unlike the other font
                // entries.
                fontAction?.call("inherit")
            } else if (itemId == R.id.mnCourier) {
                fontAction?.call("Courier New")
            } else if (itemId == R.id.mnTimesNewRoman) {
                fontAction?.call("Times New Roman")
            }
            true
        }
    }

    /**
     * The number is passed as text, so the localized pattern needs a string placeholder; for 3 it
     * substitutes "3" into the heading pattern.
     */
    private fun getTitleText(number: Int): String {
        val format = context.getString(R.string.Heading_number)
        return String.format(format, number.toString())
    }

    private fun openColorDialog(isText: Boolean) {
        val dialog = ColorPickerDialog(context)
        dialog.setOnDismissListener {
            // Colors are reported on dismiss rather than on pick, and a selected value of 0 ends
            // the handler without calling either action.
            if (dialog.getSelectedColor() == 0) return@setOnDismissListener
            val hexColor = ShareHelper.getHexColor(dialog.getSelectedColor())
            // isText picks the callback: true sends the hex string to the text color action, false
            // to the highlight action.
            if (isText) {
                textColorAction?.call(hexColor)
            } else {
                highlightColorAction?.call(hexColor)
            }
        }
        dialog.show()
    }
}
