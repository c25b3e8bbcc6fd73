/*
 * Combines a country-code label and a numeric EditText into one phone input that reports a
 * combined "code digits" string. Tapping the code label opens a dialog whose NumberPicker indexes
 * PhoneCode.phoneList. Confirming the dialog copies the chosen entry's display text into the label
 * and notifies the listener. _init inflates the layout, builds the dialog (which creates _picker)
 * and preselects a default code, so in edit mode the dialog and _picker stay unset. setNumber
 * parses a stored full number back into picker position and digits, and getNumber joins label text
 * and digits.
 */
package drataren.workmates.shared.ui.form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.model.PhoneCode;
import drataren.workmates.shared.utilities.StringHelper;

public class PhoneNumberField extends LinearLayout implements DialogInterface.OnClickListener, View.OnClickListener
{
	private TextView _label;
	private EditText _text;
	private TextField.TextFieldChangedListener _changedListener;
	private TextView _txtPhoneLocale;
	private NumberPicker _picker;
	private AlertDialog _dlgSelectPhoneCode;

	public PhoneNumberField(Context context)
	{
		super(context);
		_init(context, null);
	}
	
	public PhoneNumberField(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		_init(context, attributeSet);
	}

	public PhoneNumberField(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);

		_init(context, attributeSet);
	}
	
	//region "Implements DialogInterface.OnClickListener"

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// -1 is DialogInterface.BUTTON_POSITIVE, the only button the dialog defines, so only
		// confirming applies the selection.
		if(which == -1)
		{
			// The picker value is an index into PhoneCode.phoneList because
			// _createPhoneCodeSelectDialog bounds it to 0 through length - 1.
			NumberPicker picker = (NumberPicker) ((AlertDialog)dialog).findViewById(R.id.viewPhoneCode);

			PhoneCode item = PhoneCode.phoneList[picker.getValue()];

			_txtPhoneLocale.setText(item.getDisplay());
			// The listener gets getNumber(), so a code change while no digits are entered reports
			// null.
			if (_changedListener != null)
				_changedListener.OnTextFieldChanged(PhoneNumberField.this, this.getNumber());
		}
	}

	//endregion "Implements DialogInterface.OnClickListener"


	//region "Implements View.OnClickListener"

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.txtPhoneLocale)
		{
			_dlgSelectPhoneCode.show();
		}
	}

	//endregion "Implements View.OnClickListener"


	//region "Public Methods"

	public void setLabel(String name)
	{
		_label.setText(name);
	}

	/**
	 * Expects the first three characters, trimmed, to be a country code known to PhoneCode, and
	 * the digits to follow the last space. With the fallback display "US +1", "US +1 5551234"
	 * yields code "US" and digits "5551234". Empty input or an unknown code leaves the field
	 * unchanged. Returns this for chaining.
	 */
	public PhoneNumberField setNumber(String phoneFullNumber) {

		if (!StringHelper.isEmpty(phoneFullNumber)) {

			phoneFullNumber = phoneFullNumber.trim();
			int index = PhoneCode.getIndexByCountryCode(phoneFullNumber.substring(0, 3).trim());
			if (index != -1) {
				// Picker and label are moved together so the dialog reopens at the code that is
				// shown.
				_picker.setValue(index);
				_txtPhoneLocale.setText(PhoneCode.phoneList[index].getDisplay());

				// The substring starts at the last space itself, and trim drops that space.
				_text.setText(phoneFullNumber.substring(phoneFullNumber.lastIndexOf(" ")).trim());
			}
		}

		return this;
	}


	public String getNumber()
	{
		// With no digits the method returns null rather than a bare code, so callers can tell that
		// no number was entered.
		if(StringHelper.isEmpty(_text.getText().toString()))
			return null;
		return _txtPhoneLocale.getText() + " " + _text.getText().toString();
	}


	public void setOnTextFieldChangedListener(TextField.TextFieldChangedListener changedListener)
	{
		_changedListener = changedListener;
	}

	public void showLabel(boolean visible) {
		_label.setVisibility(visible? VISIBLE: GONE);
	}

	/**
	 * Only the digit box is toggled, and the code label still opens the dialog.
	 */
	public void enable(boolean isEnabled)
	{
		_text.setEnabled(isEnabled);
	}

	//endregion "Public Methods"


	//region "Private Methods"

	private void _init(Context context, AttributeSet attributeSet)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.phone_number_field, this);
		_label = (TextView)view.findViewById(R.id.label);
		_text = (EditText)view.findViewById(R.id.text);
		_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		_txtPhoneLocale = (TextView)findViewById(R.id.txtPhoneLocale);
		_txtPhoneLocale.setOnClickListener(this);

		// Layout previews stop here, with no dialog, picker, default code, styled attributes or
		// text watcher.
		if(isInEditMode())
			return;

		_dlgSelectPhoneCode = _createPhoneCodeSelectDialog(context);

		// The default code comes from the device locale's country, or falls back to US when
		// PhoneCode has no entry for it.
		PhoneCode code = PhoneCode.getByCountryCode(Locale.getDefault().getCountry());

		if(code != null)
		{
			_txtPhoneLocale.setText(code.getDisplay());
			_picker.setValue(PhoneCode.getIndexByCountryCode(Locale.getDefault().getCountry()));
		} else {
			_txtPhoneLocale.setText("US +1");
			_picker.setValue(PhoneCode.getIndexByCountryCode("US"));
		}
		
		if(attributeSet != null)
		{
			TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.PhoneNumberField);
			
			_label.setText(ta.getString(R.styleable.PhoneNumberField_phone_number_field_label));
			_text.setHint(ta.getString(R.styleable.PhoneNumberField_phone_number_field_hint));
			// 0 stands for "not set", so an explicitly transparent color is treated as unset and
			// ignored.
			int textColor = ta.getColor(R.styleable.PhoneNumberField_phone_number_text_color, 0);
			int hintTextColor = ta.getColor(R.styleable.PhoneNumberField_phone_number_hint_text_color, 0);
			int numberColor = ta.getColor(R.styleable.PhoneNumberField_phone_number_locale_text_color, 0);

			// The label is shown unless the attribute is explicitly false.
			showLabel(ta.getBoolean(R.styleable.PhoneNumberField_phone_number_field_show_label, true));

			if (textColor != 0)
				_text.setTextColor(textColor);
			if (hintTextColor != 0)
				_text.setHintTextColor(hintTextColor);
			if (numberColor != 0)
				_txtPhoneLocale.setTextColor(numberColor);

			ta.recycle();
		}

		_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each edit of the digits reports the combined number, or null when the digits are
				// empty.
				if (_changedListener != null)
					_changedListener.OnTextFieldChanged(PhoneNumberField.this, getNumber());
			}
		});

		// NumberPicker.setTextColor exists only from API 29, so older devices keep the theme
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			_picker.setTextColor(ShareHelper.INSTANCE.getColor(context, R.color.text_header_color));
		}
	}


	private AlertDialog _createPhoneCodeSelectDialog(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this with attachToRoot false resolves layout params without adding the view to
		// this field, so it can become the dialog's content.
		View contentView = inflater.inflate(R.layout.country_phone_code_picker_dialog, this, false); 
		
		_picker = (NumberPicker)contentView.findViewById(R.id.viewPhoneCode);
		_picker.invalidate();
		_picker.setMinValue(0);
		_picker.setMaxValue(PhoneCode.phoneList.length - 1);
		// With wrapping off, the wheel stops at the first and last code instead of cycling.
		_picker.setWrapSelectorWheel(false);
		_picker.setDisplayedValues(PhoneCode.getCountrys());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context
				, R.style.AlertDialogTheme));
		builder.setView(contentView);
		// This class handles the button in onClick(DialogInterface, int).
		builder.setPositiveButton(context.getString(R.string.ok), this);
		
		return builder.create();
	}

	//endregion "Private Methods"
}
