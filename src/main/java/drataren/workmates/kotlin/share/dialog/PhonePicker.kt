/*
 * Wraps an AlertDialog whose NumberPicker scrolls through PhoneCode.phoneList by index and shows
 * the names from PhoneCode.getCountrys(). The default country code sets the starting value and the
 * initial selectPhone. selectPhone changes only when OK is pressed, after which selectAction is
 * called, so getSelectedPhone returns the default's entry until then.
 */
package drataren.workmates.kotlin.share.dialog

import android.os.Build
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.model.PhoneCode

class PhonePicker(view: ViewGroup, default: String = "US") {
    private var viewPhoneCode: NumberPicker? = null
    private var selectPhone: PhoneCode? = null
    private var selectAction: IAction0? = null
    private val dialog: AlertDialog

    init {
        val layout = LayoutInflater.from(view.context)
            .inflate(R.layout.country_phone_code_picker_dialog, view, false)
        selectPhone = PhoneCode.getByCountryCode(default)

        viewPhoneCode = layout.findViewById(R.id.viewPhoneCode)
        // The range 0 to size-1 makes the picker value equal the index into phoneList; for
        // example, 200 codes give values 0 to 199.
        viewPhoneCode?.minValue = 0
        viewPhoneCode?.wrapSelectorWheel = false
        viewPhoneCode?.maxValue = PhoneCode.phoneList.size - 1
        viewPhoneCode?.displayedValues = PhoneCode.getCountrys()
        viewPhoneCode?.value = PhoneCode.getIndexByCountryCode(default)

        // NumberPicker.setTextColor exists only from API level 29, so older devices keep the theme
        // color.
        if (Build.VERSION.SDK_INT >= 29) {
            viewPhoneCode?.textColor =
                ShareHelper.getColor(layout.context, R.color.text_header_color)
        }
        // Redraws the picker so the new text color shows.
        viewPhoneCode?.invalidate()

        dialog = AlertDialog.Builder(
            ContextThemeWrapper(
                view.context,
                R.style.AlertDialogTheme
            )
        )
            .setView(layout)
            .setPositiveButton(view.context.getString(R.string.ok)) { dialog, _ ->
                selectPhone = PhoneCode.phoneList[viewPhoneCode?.value ?: 0]
                selectAction?.call()
                dialog.dismiss()
            }
            .create()
    }

    fun show() {
        dialog.show()
    }

    fun getSelectedPhone(): PhoneCode? {
        return selectPhone
    }

    fun setSelectAction(action: IAction0) {
        selectAction = action
    }
}
