/*
 * Labeled text input configured from XML attributes, with an optional prefix, an optional
 * character limit with a countdown counter, and an error icon. The afterTextChanged watcher clears
 * any error icon, passes trimmed text to the listener and refreshes the counter. _maxChar is set
 * only from attributes, so the limit, the length filter and the focus-driven counter apply only
 * when the view is inflated with a positive maxChar. Tapping the label focuses the input and asks
 * for the soft keyboard.
 */
package drataren.workmates.shared.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;

public class TextField extends LinearLayout {

    /**
     * Implementers get the reporting view and its text: TextField sends trimmed text, and
     * PhoneNumberField sends the combined number or null.
     */
    public interface TextFieldChangedListener {
        void OnTextFieldChanged(View textField, String text);
    }

    /**
     * 0 means no limit, and it is assigned only from the maxChar attribute.
     */
    private int _maxChar;
    private TextFieldChangedListener _changedListener;
    private TextView _textPrefix;

    protected EditText text;
    protected TextView label;
    protected TextView _txtCounter;

    public TextField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        _init(context, attributeSet);
    }

    public void label(String name) {
        label.setText(name);
    }

    public String label() {
        return label.getText().toString();
    }

    public TextField value(String value) {
        text.setText(value);
        return this;
    }

    public String value() {
        return text.getText().toString();
    }

    /**
     * Returns false whenever no limit is set. Otherwise it is true while the untrimmed length is
     * at most the limit, so with a limit of 10, ten characters give 10 - 10 = 0, which is valid.
     */
    public boolean isValidLength() {
        return _maxChar > 0 && (_maxChar - text.getText().length() >= 0);
    }

    private void _init(Context context, AttributeSet attributeSet) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_field, this);
        label = view.findViewById(R.id.label);
        text = view.findViewById(R.id.text);
        _textPrefix = view.findViewById(R.id.textPrefix);
        _txtCounter = view.findViewById(R.id.txtCounter);

        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.TextField);

            label.setText(ta.getString(R.styleable.TextField_label));
            text.setHint(ta.getString(R.styleable.TextField_hint));
            text.setInputType(ta.getInt(R.styleable.TextField_android_inputType, InputType.TYPE_CLASS_TEXT));
            text.setSingleLine(ta.getBoolean(R.styleable.TextField_isSingleLine, true));

            // A true bottom_background removes the container background entirely.
            if (ta.getBoolean(R.styleable.TextField_bottom_background, false)) {
                view.findViewById(R.id.textFieldContainer).setBackground(null);
            }

            String txtPrefix = ta.getString(R.styleable.TextField_prefix);
            _textPrefix.setText(txtPrefix);
            // The prefix view is hidden when the attribute is missing or empty.
            _textPrefix.setVisibility(StringHelper.isEmpty(txtPrefix) ? GONE : VISIBLE);

            _maxChar = ta.getInteger(R.styleable.TextField_maxChar, 0);
            // The counter's normal color matches the input's hint color.
            TextField.this._txtCounter.setTextColor(text.getHintTextColors().getDefaultColor());

            ta.recycle();
        }

        // The counter shows only while the input has focus, and LengthFilter caps input at
        // _maxChar characters.
        if (_maxChar > 0) {
            text.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    TextField.this._txtCounter.setVisibility(b ? VISIBLE : GONE);
                }
            });

            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(_maxChar);
            text.setFilters(filter);
        }

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit removes the error icon placed by setInvalid.
                text.setCompoundDrawables(null, null, null, null);

                String value = editable.toString();
                if (_changedListener != null)
                    _changedListener.OnTextFieldChanged(TextField.this, value.trim());

                if (_maxChar > 0) {
                    // Remaining characters are counted on trimmed text, so with a limit of 20,
                    // "hello " shows 15. A negative result switches the counter to the accent
                    // color.
                    int length = _maxChar - value.trim().length();
                    TextField.this._txtCounter.setText(String.valueOf(length));
                    TextField.this._txtCounter.setTextColor(length >= 0
                            ? text.getHintTextColors().getDefaultColor()
                            : getResources().getColor(R.color.colorAccent));
                }
            }

        });

        //Focus EditText
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the input is enabled and not yet focused, and then places the
                // cursor at the end of the text.
                if (!text.hasFocus() && text.isEnabled()) {
                    text.requestFocus();

                    InputMethodManager keyboard = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    text.setSelection(text.getText().length());
                }
            }
        });
    }

    public void setOnTextFieldChangedListener(TextFieldChangedListener changedListener) {
        _changedListener = changedListener;
    }

    public void addTextChangedListener(TextWatcher listener) {
        text.addTextChangedListener(listener);
    }

    public void enableText(boolean isEnabled) {
        text.setEnabled(isEnabled);
    }

    public void setInvalid() {
        // setCompoundDrawables needs explicit bounds, so the icon is sized to its intrinsic width
        // and height and placed at the end of the input until the next edit.
        Drawable check = getResources().getDrawable(R.drawable.text_field_error_icon);
        check.setBounds(0, 0, check.getIntrinsicWidth(), check.getIntrinsicHeight());
        text.setCompoundDrawables(null, null, check, null);
    }
}
